package com.yn.bbc.server.payment.manager.pay;

import com.yn.bbc.server.payment.api.dto.InstantPayResultDTO;
import com.yn.bbc.server.payment.entity.Payment;

/**
 * 码支付
 */
public abstract class CodePayBridge extends PayBridge {

    /**
     * 码支付
     * @param payment
     * @param code
     * @return
     */
    public abstract InstantPayResultDTO codePay(Payment payment, String code);
}
