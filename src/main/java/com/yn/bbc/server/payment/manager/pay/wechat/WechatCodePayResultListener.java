/*
 * Collects a readable error message from the callbacks of the WeChat SDK's scan-pay flow. Each
 * failure callback stores an English message in errorMsg, and the parameter, signature and unknown
 * failures also write details to the log.
 */
package com.yn.bbc.server.payment.manager.pay.wechat;

import com.tencent.business.ScanPayBusiness;
import com.tencent.protocol.pay_protocol.ScanPayResData;
import com.yn.bbc.server.payment.utils.LogUtils;

public class WechatCodePayResultListener implements ScanPayBusiness.ResultListener{

	/**
	 * Stays null unless a failure callback or the setter writes it. Because onSuccess leaves it
	 * untouched, an instance reused after a failure keeps the old message.
	 */
	private String errorMsg;
	
	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	@Override
	public void onFailByReturnCodeError(ScanPayResData scanPayResData) {
		LogUtils.error("微信条码支付参数异常，请检查插件");
		LogUtils.error(scanPayResData.getErr_code_des());
		setErrorMsg("Invalid params!Check the params!");
	}

	@Override
	public void onFailByReturnCodeFail(ScanPayResData scanPayResData) {
		LogUtils.error("微信条码支付参数异常，请检查插件");
		LogUtils.error(scanPayResData.getErr_code_des());
		setErrorMsg("Invalid params!Check the params!");
	}

	@Override
	public void onFailBySignInvalid(ScanPayResData scanPayResData) {
		// A signature mismatch is logged as fatal, because the data may have been altered or the
		// key exposed.
		LogUtils.fatal("严重告警！微信条码支付数据签名验证失败，数据可能被篡改! 密钥可能已经泄漏！请做好安全措施！");
		LogUtils.error(scanPayResData.getErr_code_des());
		setErrorMsg("Invalid Sign! Contact with admin!");
	}

	@Override
	public void onFailByAuthCodeExpire(ScanPayResData scanPayResData) {
		setErrorMsg("The pay code has expired, try again please.");
	}

	@Override
	public void onFailByAuthCodeInvalid(ScanPayResData scanPayResData) {
		setErrorMsg("The pay code is invalid,please get a new one.");
	}

	@Override
	public void onFailByMoneyNotEnough(ScanPayResData scanPayResData) {
		setErrorMsg("There is not enough money in the account");
	}

	@Override
	public void onSuccess(ScanPayResData scanPayResData) {
		
	}

	/**
	 * Logs the return and error code pairs and builds the message from err_code and err_code_des,
	 * either of which shows as "null" when absent.
	 */
	@Override
	public void onFail(ScanPayResData scanPayResData) {
		LogUtils.fatal("微信条码支付未知异常：");
		LogUtils.error(scanPayResData.getReturn_code() + ":" + scanPayResData.getReturn_msg());
		LogUtils.error(scanPayResData.getErr_code() + ":" + scanPayResData.getErr_code_des());
		setErrorMsg("Unknown exception->code:" + scanPayResData.getErr_code() + ";msg:" + scanPayResData.getErr_code_des());
	}

}
