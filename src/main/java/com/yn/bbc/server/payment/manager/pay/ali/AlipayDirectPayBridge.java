/*
 * Builds an auto-submitting HTML form that sends the buyer to the Alipay gateway with an
 * MD5-signed create_direct_pay_by_user request, and checks the payment notices that come back.
 * getHtmlInvokerForPay in the base class runs getInvokerParamsWithSign and then getHtmlInvoker.
 * verifySuccessNotify accepts a notice only after three checks pass: its fields match the config
 * and the payment, a recomputed MD5 signature matches, and a notify_verify call to the gateway
 * answers "true".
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

/**
 * 支付宝直接支付
 */
@Component("alipayDirectPayBridge")
public class AlipayDirectPayBridge extends HtmlPayBridge {

    @Override
    public String getPayWay() {
        return "支付宝网关支付";
    }

    @Override
    public String getRequestUrl() {
        return "https://mapi.alipay.com/gateway.do";
    }

    @Override
    public Map<String, String> getBridgeAttrKeyAndDesc() {
        Map<String, String> map = new HashMap<>();
        map.put("partner", "合作者身份ID,以2088开头的16位纯数字组成。");
        map.put("seller_id", "卖家支付宝用户号, 当签约账号就是收款账号时，请务必使用参数seller_id，即seller_id的值与partner的值相同。");
        return map;
    }

    @Override
    protected Map<String, Object> getInvokerParamsWithSign(Payment payment) {
        Map<String, Object> tempParams = new HashMap<>();
        tempParams.put("service", "create_direct_pay_by_user");
        tempParams.put("partner", getAttribute("partner"));
        tempParams.put("seller_id", getAttribute("seller_id"));
        tempParams.put("_input_charset", getCharset());
        tempParams.put("payment_type", "1");
        tempParams.put("notify_url", payment.getNotifyUrl());
        tempParams.put("return_url", payment.getReturnUrl());
        tempParams.put("out_trade_no", payment.getSn());
        // subject falls back to fixed text when there is no description, while body is left empty
        // and then dropped by the filter.
        tempParams.put("subject", StringUtils.isEmpty(payment.getDescription()) ? "need description" : payment.getDescription());
        // The amount is rounded to cents, e.g. 10 becomes "10.00"; the notice check compares
        // against the same form.
        tempParams.put("total_fee", payment.getMoney().setScale(2,RoundingMode.HALF_UP).toString());
        tempParams.put("show_url", payment.getRelatedUrl());
        tempParams.put("body", payment.getDescription());
        //对参数进行过滤
        Map<String, Object> params = getFilteredParams(tempParams);
        String paramsString=getLinkString(params);
        String signValue=signByMd5(paramsString,getCharset());
        // sign and sign_type are added after signing, so they are not part of the signed string.
        params.put("sign", signValue);
        params.put("sign_type", "MD5");
        return params;
    }

    @Override
    public String getHtmlInvoker(Map<String, Object> paramsWithSign) {
        StringBuilder submitHtml = new StringBuilder(256);
        // The form action carries _input_charset in the URL as well as in the hidden fields.
        submitHtml.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>")
                .append("<form id=\"alipaysubmit\" name=\"alipaysubmit\" action=\"")
                .append(getRequestUrl())
                .append("?_input_charset=")
                .append(getCharset())
                .append("\" method=\"")
                .append("get")
                .append("\">");
        for (String key : paramsWithSign.keySet()) {
            String value= null == paramsWithSign.get(key)?"":paramsWithSign.get(key).toString();
            // Keys and values are HTML-escaped so that parameter text cannot break out of the
            // attribute.
            submitHtml.append("<input type=\"hidden\" name=\"").append(StringEscapeUtils.escapeHtml4(key))
                    .append("\" value=\"").append(StringEscapeUtils.escapeHtml4(value)).append("\"/>");
        }

        //submit按钮控件请不要含有name属性
        submitHtml.append("<input type=\"submit\" value=\"submit\" style=\"display:none;\"></form></body>");
        // The script submits the form on load, so the buyer is sent on without clicking.
        submitHtml.append("<script>document.forms['alipaysubmit'].submit();</script></html>");
        return submitHtml.toString();
    }

    @Override
    public PayNoticeVerificationResult verifySuccessNotify(Payment payment, Map<String, Object> params) {
        String partner=null == params.get("partner")?null:params.get("partner").toString();
        String sellerId=null == params.get("seller_id")?null:params.get("seller_id").toString();
        String sn=null == params.get("out_trade_no")?null:params.get("out_trade_no").toString();
        String money = null == params.get("total_fee")?null:params.get("total_fee").toString();
        String status=null == params.get("trade_status")?null:params.get("trade_status").toString();
        String notifyId=null == params.get("notify_id")?null:params.get("notify_id").toString();
        // Cheap checks come first: notify_id is present, partner and seller_id equal the config,
        // out_trade_no equals the payment sn, total_fee equals the amount at two decimals, and the
        // status is finished or successful.
        if(StringUtils.isEmpty(notifyId)
                || (!StringUtils.equals(getAttribute("partner"),partner))
                || (!StringUtils.equals(getAttribute("seller_id"),sellerId))
                || (!StringUtils.equals(payment.getSn(),sn))
                || (!StringUtils.equals(payment.getMoney().setScale(2,RoundingMode.HALF_UP).toString(),money))
                || (!StringUtils.equalsAny(status,"TRADE_FINISHED","TRADE_SUCCESS"))){
            return new PayNoticeVerificationResult(false,"fail");
        }
        String signToCheck=null == params.get("sign")?null:params.get("sign").toString();
        // Recomputes the MD5 signature over the notice; signByMd5 leaves out sign, sign_type and
        // blank values before signing.
        String sign=signByMd5(params);
        if(!StringUtils.equals(sign,signToCheck)){
            return new PayNoticeVerificationResult(false,"fail");
        }
        Map<String, Object> paramsToRequest = new HashMap<>();
        paramsToRequest.put("service", "notify_verify");
        paramsToRequest.put("partner", partner);
        paramsToRequest.put("notify_id", notifyId);
        // Asks the gateway whether this notify_id is genuine; only the exact body "true" passes.
        String result = HttpClientUtils.postForm(getRequestUrl(), paramsToRequest);
        if (!StringUtils.equals("true", result)) {
            LogUtils.fatal("严重警告!支付宝秘钥可能已泄露!支付宝回调验证异常:" + result);
            return new PayNoticeVerificationResult(false,"fail");
        }
        return new PayNoticeVerificationResult(true,"success");
    }
}
