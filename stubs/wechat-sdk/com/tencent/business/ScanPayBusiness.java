// Stand-in for the WeChat scan-pay SDK, which no registry serves: only the callback interface
// that this library implements.
package com.tencent.business;

import com.tencent.protocol.pay_protocol.ScanPayResData;

/**
 * The scan-pay business of the WeChat SDK, reduced to the listener it reports each result to.
 */
public class ScanPayBusiness {

    /**
     * Told of the result of one scan-pay request.
     */
    public interface ResultListener {

        void onFailByReturnCodeError(ScanPayResData scanPayResData);

        void onFailByReturnCodeFail(ScanPayResData scanPayResData);

        void onFailBySignInvalid(ScanPayResData scanPayResData);

        void onFailByAuthCodeExpire(ScanPayResData scanPayResData);

        void onFailByAuthCodeInvalid(ScanPayResData scanPayResData);

        void onFailByMoneyNotEnough(ScanPayResData scanPayResData);

        void onFail(ScanPayResData scanPayResData);

        void onSuccess(ScanPayResData scanPayResData);
    }
}
