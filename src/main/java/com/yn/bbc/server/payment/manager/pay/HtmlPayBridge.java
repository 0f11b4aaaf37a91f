/*
 * Base for payment ways that send the buyer to a web page: getHtmlInvokerForPay asks the subclass
 * for the signed request parameters of a payment, then hands them to the subclass to render the
 * HTML that starts the payment.
 */
package com.yn.bbc.server.payment.manager.pay;

import com.yn.bbc.server.payment.entity.Payment;

import java.util.Map;

/**
 * 网页支付
 */
public abstract class HtmlPayBridge extends PayBridge {

    /**
     * 获取网页支付方式调起的html
     * @param payment
     * @return
     */
    public String getHtmlInvokerForPay(Payment payment){
        Map<String, Object> params = getInvokerParamsWithSign(payment);
        return getHtmlInvoker(params);
    }

    /**
     * 获取经过签名后的请求参数
     * @param payment
     * @return
     */
    protected abstract Map<String, Object> getInvokerParamsWithSign(Payment payment);

    /**
     * 获取网页支付方式调起的html
     * @param paramsWithSign
     * @return
     */
    public abstract String getHtmlInvoker(Map<String, Object> paramsWithSign);
}
