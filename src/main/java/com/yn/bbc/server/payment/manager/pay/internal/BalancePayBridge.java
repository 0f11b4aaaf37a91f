/*
 * Registers prepaid-balance payment as the Spring bean balancePayBridge. Apart from its pay-way
 * label, every method here returns null: the request URL, the settings map, the notification check
 * and balancePay.
 */
package com.yn.bbc.server.payment.manager.pay.internal;

import com.yn.bbc.server.payment.api.dto.InstantPayResultDTO;
import com.yn.bbc.server.payment.api.dto.PayNoticeVerificationResult;
import com.yn.bbc.server.payment.entity.Payment;
import com.yn.bbc.server.payment.manager.pay.PayBridge;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component("balancePayBridge")
public class BalancePayBridge extends PayBridge {

	@Override
	public String getPayWay() {
		return "预存款余额支付";
	}

	@Override
	public String getRequestUrl() {
		return null;
	}

	@Override
	public Map<String, String> getBridgeAttrKeyAndDesc() {
		return null;
	}

	@Override
	public PayNoticeVerificationResult verifySuccessNotify(Payment payment, Map<String, Object> params) {
		return null;
	}

	public InstantPayResultDTO balancePay() {
		return null;
	}

}
