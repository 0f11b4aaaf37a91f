/*
 * Registers credit-limit payment as the Spring bean creditPayBridge. Apart from its pay-way label,
 * every method here returns null: the request URL, the settings map, creditPay and the
 * notification check.
 */
package com.yn.bbc.server.payment.manager.pay.internal;

import com.yn.bbc.server.payment.api.dto.InstantPayResultDTO;
import com.yn.bbc.server.payment.api.dto.PayNoticeVerificationResult;
import com.yn.bbc.server.payment.entity.Payment;
import com.yn.bbc.server.payment.manager.pay.PayBridge;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component("creditPayBridge")
public class CreditPayBridge extends PayBridge {

	@Override
	public String getPayWay() {
		return "信用额度支付";
	}

	@Override
	public String getRequestUrl() {
		return null;
	}

	@Override
	public Map<String, String> getBridgeAttrKeyAndDesc() {
		return null;
	}

	public InstantPayResultDTO creditPay(Payment payment) {
		return null;
	}

	@Override
	public PayNoticeVerificationResult verifySuccessNotify(Payment payment, Map<String, Object> params) {
		return null;
	}

}
