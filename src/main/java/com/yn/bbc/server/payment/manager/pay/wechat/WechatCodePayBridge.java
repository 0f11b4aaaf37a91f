/*
 * Charges a WeChat payment code (auth_code) through the micropay endpoint. codePay signs and posts
 * the request, then reuses verifySuccessNotify to judge the synchronous reply. If the reply
 * reports the payer still paying, or a system or bank error, codePay polls the order-query
 * endpoint until it gets a final state or time runs out. The appid and mch_id settings feed both
 * the requests and the checks, and amounts are sent and compared in whole cents.
 */
package com.yn.bbc.server.payment.manager.pay.wechat;

import com.yn.bbc.server.payment.api.dto.InstantPayResultDTO;
import com.yn.bbc.server.payment.api.dto.PayNoticeVerificationResult;
import com.yn.bbc.server.payment.entity.Payment;
import com.yn.bbc.server.payment.manager.pay.CodePayBridge;
import com.yn.bbc.server.payment.utils.HttpClientUtils;
import com.yn.bbc.server.payment.utils.LogUtils;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component("wechatCodePayBridge")
public class WechatCodePayBridge extends CodePayBridge {

	@Override
	public String getPayWay() {
		return "微信付款码支付";
	}

	@Override
	public String getRequestUrl() {
		return null;
	}

	/**
	 * The keys match the getAttribute names used for the request fields and for the checks in
	 * verifySuccessNotify.
	 */
	@Override
	public Map<String, String> getBridgeAttrKeyAndDesc() {
		Map<String,String> map = new HashMap<>();
		map.put("appid", "微信分配的公众账号ID（企业号corpid即为此appId）");
		map.put("mch_id", "微信支付分配的商户号");
		return map;
	}

	/**
	 * Accepts only when both codes are SUCCESS, appid and mch_id match the settings, out_trade_no
	 * matches the payment serial, the signature matches, and total_fee equals the money in cents;
	 * for example 12.345 rounds to 12.35 and compares as "1235".
	 */
	@Override
	public PayNoticeVerificationResult verifySuccessNotify(Payment payment, Map<String, Object> params) {
		String return_code = null == params.get("return_code") ? null : params.get("return_code").toString();
		String result_code = null == params.get("result_code") ? null : params.get("result_code").toString();
		String appid = null == params.get("appid") ? null : params.get("appid").toString();
		String mch_id = null == params.get("mch_id") ? null : params.get("mch_id").toString();
		String total_fee = null == params.get("total_fee") ? null : params.get("total_fee").toString();
		String out_trade_no = null == params.get("out_trade_no") ? null : params.get("out_trade_no").toString();
		String sign = null == params.get("sign") ? null : params.get("sign").toString();
		System.out.println(sign);
		System.out.println(signByMd5(params));
		if( !StringUtils.equals(return_code, "SUCCESS")
		|| !StringUtils.equals(result_code, "SUCCESS")
		|| !StringUtils.equals(appid, getAttribute("appid"))
		|| !StringUtils.equals(mch_id, getAttribute("mch_id"))
		|| !StringUtils.equals(total_fee, String.valueOf(payment.getMoney().setScale(2, RoundingMode.HALF_UP).movePointRight(2).intValue()))
		|| !StringUtils.equals(out_trade_no, payment.getSn())
		|| !StringUtils.equals(sign, signByMd5(params))){
			return new PayNoticeVerificationResult(false,"<xml><return_code><![CDATA[FAIL]]></return_code></xml>");
		} else {
			return new PayNoticeVerificationResult(true,"<xml><return_code><![CDATA[SUCCESS]]></return_code></xml>");
		}
	}

	@Override
	public InstantPayResultDTO codePay(Payment payment, String code) {
		String errorMsg = null;
		try{
			//调用接口，获取结果
			Map<String,Object> params = new HashMap<>();
			params.put("appid", getAttribute("appid"));
			params.put("mch_id", getAttribute("mch_id"));
			params.put("nonce_str", RandomStringUtils.randomAlphanumeric(16));
			params.put("body", "消费者被扫商品");
			params.put("out_trade_no", payment.getSn());
			//单位转换成分再转换成数字
			params.put("total_fee", payment.getMoney().setScale(2, RoundingMode.HALF_UP).movePointRight(2).intValue());
			params.put("spbill_create_ip", payment.getOperatorIp());
			params.put("auth_code", code);
			params.put("sign_type", "MD5");
			// The signature is computed last, so the sign field is not yet in the map when it is
			// worked out.
			params.put("sign", signByMd5(params));
			String codepayUrl = "https://api.mch.weixin.qq.com/pay/micropay";
			Map<String,Object> codepayReturnParams = HttpClientUtils.postXmlForXml(codepayUrl, params);
			// The micropay reply goes through the same checks as a notification, so a reply with a
			// wrong amount, merchant or signature counts as a failure even when the payment went
			// through.
			Boolean succ = verifySuccessNotify(payment,codepayReturnParams).getSucc();
			if(succ){
				return new InstantPayResultDTO("200", "", true);
			} else {	
				//结果分析
				String errCode = null == codepayReturnParams.get("err_code") ? "" : codepayReturnParams.get("err_code").toString();
				//用户支付中或系统、银行错误时，轮询查询订单状态
				if(StringUtils.equalsAny(errCode, "USERPAYING", "SYSTEMERROR", "BANKERROR") ){
					//轮询调订单查询接口，每5秒调一次，55秒后超时
					Map<String,Object> queryParams =  new HashMap<>();
					queryParams.put("appid", getAttribute("appid"));
					queryParams.put("mch_id", getAttribute("mch_id"));
					//用户支付中或出错时应答中没有transaction_id，按商户订单号查询
					queryParams.put("out_trade_no", payment.getSn());
					queryParams.put("nonce_str", RandomStringUtils.randomAlphanumeric(16));
					queryParams.put("sign_type", "MD5");
					queryParams.put("sign", signByMd5(queryParams));
					// Waits 5 s before the first query, then opens a 55 s window. Each pass sleeps
					// 5 s before querying, so with fast responses about 11 queries run and the
					// whole wait lasts roughly a minute.
					Thread.sleep(TimeUnit.SECONDS.toMillis(5));
					String queryUrl = "https://api.mch.weixin.qq.com/pay/orderquery";
					Long limitTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(55);
					while(true){
						// When the window runs out, the loop breaks and control falls through to
						// the final return, which gives code 500 with a null message.
						if(limitTime <= System.currentTimeMillis()){
							break;
						}
						Thread.sleep(TimeUnit.SECONDS.toMillis(5));
						Map<String,Object> queryReturnParams = HttpClientUtils.postXmlForXml(queryUrl, queryParams);
						// String.valueOf turns a missing trade_state into "null". That value, like
						// USERPAYING or any other unlisted state, keeps the loop polling.
						String tradeState = String.valueOf(queryReturnParams.get("trade_state"));
						if(StringUtils.equals(tradeState, "SUCCESS")){
							return new InstantPayResultDTO("200", "", true);
						}else if(StringUtils.equalsAny(tradeState, "REFUND", "CLOSED", "REVOKED", "PAYERROR", "NOTPAY")){
							return new InstantPayResultDTO("500", tradeState, false);
						}
					}
				} else {
					// Other error codes are final and returned at once. The message joins
					// return_msg, err_code and err_code_des, and a missing field shows as "null".
					return new InstantPayResultDTO(errCode, codepayReturnParams.get("return_msg") + errCode + ":" + codepayReturnParams.get("err_code_des"), false);
				}
			}
		}catch(Exception e){
			LogUtils.error(e);
			errorMsg = e.getMessage();
		}
		return new InstantPayResultDTO("500", errorMsg, false);
	}
	
	
	
	
}
