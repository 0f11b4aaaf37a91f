/*
 * Drives one WechatCodePayResultListener through every failure callback in turn, on a
 * ScanPayResData with err_code SYSTEMERROR and err_code_des busy, checking the error message each
 * leaves. The specific callbacks set fixed texts, while onFail builds its text from the two error
 * fields. onSuccess leaves the last message unchanged.
 */
package com.yn.bbc.server.payment.manager.pay.wechat;

import com.tencent.protocol.pay_protocol.ScanPayResData;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class WechatCodePayResultListenerTest {

    @Test
    void eachFailureLeavesItsMessageAndSuccessLeavesTheMessageAsItWas() {
        WechatCodePayResultListener listener = new WechatCodePayResultListener();
        ScanPayResData data = new ScanPayResData();
        data.setErr_code("SYSTEMERROR");
        data.setErr_code_des("busy");
        listener.onFailByReturnCodeError(data);
        assertEquals("Invalid params!Check the params!", listener.getErrorMsg());
        // Resetting the message to null shows that onFailByReturnCodeFail sets the same text
        // itself rather than keeping the earlier one.
        listener.setErrorMsg(null);
        listener.onFailByReturnCodeFail(data);
        assertEquals("Invalid params!Check the params!", listener.getErrorMsg());
        listener.onFailBySignInvalid(data);
        assertEquals("Invalid Sign! Contact with admin!", listener.getErrorMsg());
        listener.onFailByAuthCodeExpire(data);
        assertEquals("The pay code has expired, try again please.", listener.getErrorMsg());
        listener.onFailByAuthCodeInvalid(data);
        assertEquals("The pay code is invalid,please get a new one.", listener.getErrorMsg());
        listener.onFailByMoneyNotEnough(data);
        assertEquals("There is not enough money in the account", listener.getErrorMsg());
        listener.onFail(data);
        assertEquals("Unknown exception->code:SYSTEMERROR;msg:busy", listener.getErrorMsg());
        listener.onSuccess(data);
        assertEquals("Unknown exception->code:SYSTEMERROR;msg:busy", listener.getErrorMsg());
    }
}
