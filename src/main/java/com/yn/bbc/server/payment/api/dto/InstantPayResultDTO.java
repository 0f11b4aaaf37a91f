/*
 * Mutable holder of a payment outcome: the only constructor fills status, msg and succ together,
 * and the setters replace them one at a time.
 */
package com.yn.bbc.server.payment.api.dto;

/**
 * 即时支付结果
 */
public class InstantPayResultDTO {
    /**
     * 状态码，成功为200
     */
    private String status;

    /**
     * 结果信息，失败时为错误原因
     */
    private String msg;

    /**
     * 是否支付成功
     */
    private Boolean succ;

    public InstantPayResultDTO(String status, String msg, Boolean succ) {
        this.status = status;
        this.msg = msg;
        this.succ = succ;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * This returns a boxed Boolean, so unboxing it, as in if (getSucc()), throws
     * NullPointerException when succ was set to null.
     */
    public Boolean getSucc() {
        return succ;
    }

    public void setSucc(Boolean succ) {
        this.succ = succ;
    }
}
