/*
 * Runs an Alipay mobile-web direct payment. getInvokerParamsWithSign builds the request fields and
 * MD5-signs them. getHtmlInvoker turns a signed map into a page that submits itself to the
 * gateway. verifySuccessNotify checks a later notification against the Payment, first locally and
 * then with the gateway. The partner and seller_id settings, read through getAttribute, feed both
 * the request and the check, and getCharset gives signing and the form URL the same charset.
 */
package com.yn.bbc.server.payment.manager.pay.ali;

import com.yn.bbc.server.payment.api.dto.PayNoticeVerificationResult;
import com.yn.bbc.server.payment.entity.Payment;
import com.yn.bbc.server.payment.manager.pay.HtmlPayBridge;
import com.yn.bbc.server.payment.utils.HttpClientUtils;
import com.yn.bbc.server.payment.utils.LogUtils;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component("alipayWapDirectPaymentPlugin")
public class AlipayWapDirectPayBridge extends HtmlPayBridge {

	@Override
	public String getPayWay() {
		return "支付宝Wap网关支付";
	}
	
	@Override
	public String getRequestUrl() {
		return "https://mapi.alipay.com/gateway.do";
	}

	/**
	 * Lists the two settings this class reads through getAttribute, under the same key names, each
	 * with a description to show when configuring.
	 */
	@Override
	public Map<String, String> getBridgeAttrKeyAndDesc() {
		Map<String,String> map = new HashMap<>();
		map.put("partner", "合作者身份ID,以2088开头的16位纯数字组成。");
		map.put("seller_id", "卖家支付宝用户号, 当签约账号就是收款账号时，请务必使用参数seller_id，即seller_id的值与partner的值相同。");
		return map;
	}

	/**
	 * Only the filtered fields are signed, because sign and sign_type are added after signing.
	 * total_fee is rounded half-up to two decimals, so 12.345 becomes "12.35" and 5 becomes
	 * "5.00".
	 */
	@Override
	protected Map<String,Object> getInvokerParamsWithSign(Payment payment) {
		Map<String,Object> tempParams = new HashMap<>();
		tempParams.put("service", "alipay.wap.create.direct.pay.by.user");
		tempParams.put("partner", getAttribute("partner"));
		tempParams.put("seller_id", getAttribute("seller_id"));
		tempParams.put("_input_charset", getCharset());
		tempParams.put("payment_type", "1");
		tempParams.put("notify_url", payment.getNotifyUrl());
		tempParams.put("return_url", payment.getReturnUrl());
		tempParams.put("out_trade_no", payment.getSn());
		// An empty description falls back to a fixed subject, while body below still takes the
		// description as it is.
		tempParams.put("subject", StringUtils.isEmpty(payment.getDescription()) ? "消费者扫码商品" : payment.getDescription());
		tempParams.put("total_fee", payment.getMoney().setScale(2, RoundingMode.HALF_UP).toString());
		tempParams.put("show_url", payment.getRelatedUrl());
		tempParams.put("body", payment.getDescription());
		tempParams.put("app_pay", "Y");//启用此参数能唤起钱包APP支付。
		//过滤参数
		Map<String,Object> params = getFilteredParams(tempParams);
		//对调用参数进行字典排序并转换为连接字符串：key1=value1&key2=value2&key3=value3......
		String paramsString = getLinkString(params);
		//根据参数字母排序签名获得签名字符串
		String signValue = signByMd5(paramsString, getCharset());
		//设置签名
		params.put("sign", signValue);
		params.put("sign_type", "MD5");
		return params;
	}

	/**
	 * Builds a GET form aimed at the gateway, with the charset also in the action query string,
	 * one hidden input per entry, and a script that submits the form on load.
	 */
	@Override
	public String getHtmlInvoker(Map<String, Object> paramsWithSign) {
		//拼接HTML表单
		StringBuilder submitHtml = new StringBuilder(256);
		submitHtml.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><form id=\"alipaysubmit\" name=\"alipaysubmit\" action=\"").append(getRequestUrl()).append("?_input_charset=").append(getCharset()).append("\" method=\"").append("get").append("\">");
		for(String key : paramsWithSign.keySet()){
			// A null value becomes an empty input, and each value is HTML-escaped so quotes or
			// angle brackets cannot break the attribute.
			String value = null == paramsWithSign.get(key) ? "" : paramsWithSign.get(key).toString();
			submitHtml.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"").append(StringEscapeUtils.escapeHtml4(value)).append("\"/>");
		}
		submitHtml.append("<input type=\"submit\" value=\"submit\" style=\"display:none;\"></form></body>");
		submitHtml.append("<script>document.forms['alipaysubmit'].submit();</script></html>");
		return submitHtml.toString();
	}

	/**
	 * Accepts only when every local check passes and the gateway then confirms the notify_id.
	 * total_fee is compared as text against the money at two decimals, so "5.0" fails where "5.00"
	 * passes, and only TRADE_FINISHED or TRADE_SUCCESS count as paid.
	 */
	@Override
	public PayNoticeVerificationResult verifySuccessNotify(Payment payment,Map<String, Object> params) {
		//校验基本参数
		String notify_id = null == params.get("notify_id") ? null : params.get("notify_id").toString();
		String out_trade_no = null == params.get("out_trade_no") ? null : params.get("out_trade_no").toString();
		String total_fee = null == params.get("total_fee") ? null : params.get("total_fee").toString();
		String seller_id = null == params.get("seller_id") ? null : params.get("seller_id").toString();
		String status = null == params.get("trade_status") ? null : params.get("trade_status").toString();
		String sign = null == params.get("sign") ? null : params.get("sign").toString();
		if(StringUtils.isEmpty(notify_id)
		|| !StringUtils.equals(out_trade_no, payment.getSn())
		|| !StringUtils.equals(total_fee, payment.getMoney().setScale(2, RoundingMode.HALF_UP).toString())
		|| !StringUtils.equals(seller_id, getAttribute("seller_id"))
		|| !StringUtils.equalsAny(status, "TRADE_FINISHED", "TRADE_SUCCESS")
		|| !StringUtils.equals(sign, signByMd5(getFilteredParams(params)))){
			return new PayNoticeVerificationResult(false,"fail");
		}
		// In the second stage the gateway is asked about this notify_id, and only a response body
		// of exactly "true" is accepted. Any other body is logged as fatal and rejected.
		Map<String,Object> paramsToRequest = new HashMap<>();
		paramsToRequest.put("service", "notify_verify");
		paramsToRequest.put("partner", getAttribute("partner"));
		paramsToRequest.put("notify_id", notify_id);
		String result = HttpClientUtils.postForm(getRequestUrl(), paramsToRequest);
		if(! StringUtils.equals("true", result)){
			LogUtils.fatal("严重警告!支付宝秘钥可能已泄露!支付宝回调验证异常:" + result);
			return new PayNoticeVerificationResult(false,"fail");
		}else{
			return new PayNoticeVerificationResult(true,"success");
		}
	}
	
	
}
