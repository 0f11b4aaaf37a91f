/*
 * Immutable pair, set only by the constructor, telling whether a payment platform's notice checked
 * out and which text to answer the platform with.
 */
package com.yn.bbc.server.payment.api.dto;

/**
 * 支付结果通知的校验结果
 */
public class PayNoticeVerificationResult {
    /**
     * 通知是否有效
     */
    private Boolean succ;

    /**
     * 回复支付平台的内容
     */
    private String msg;

    public PayNoticeVerificationResult(Boolean succ, String msg) {
        this.succ = succ;
        this.msg = msg;
    }

    public Boolean getSucc() {
        return succ;
    }

    public String getMsg() {
        return msg;
    }
}
