/*
 * Takes an Alipay barcode payment. codePay packs the payment into a trade pay request, and
 * payRequest sends it. When the outcome is not final, payRequest polls the trade query until
 * success, timeout or failure, and cancels a trade still waiting for the buyer. Each step returns
 * null on success or an error message, which codePay turns into a result with status 500. All
 * calls share one AlipayClient kept in a field and rebuilt when the app_id, private key or Alipay
 * public key in the stored config differ from those it was built with.
 */
package com.yn.bbc.server.payment.manager.pay.ali;

import com.alibaba.fastjson.JSON;
import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.request.AlipayTradeCancelRequest;
import com.alipay.api.request.AlipayTradePayRequest;
import com.alipay.api.request.AlipayTradeQueryRequest;
import com.alipay.api.response.AlipayTradeCancelResponse;
import com.alipay.api.response.AlipayTradePayResponse;
import com.alipay.api.response.AlipayTradeQueryResponse;
import com.yn.bbc.server.payment.api.dto.InstantPayResultDTO;
import com.yn.bbc.server.payment.api.dto.PayNoticeVerificationResult;
import com.yn.bbc.server.payment.entity.Payment;
import com.yn.bbc.server.payment.manager.pay.CodePayBridge;
import com.yn.bbc.server.payment.utils.LogUtils;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 支付宝条码支付
 */
@Component("alipayCodePayBridge")
public class AlipayCodePayBridge extends CodePayBridge {

    @Override
    public String getPayWay() {
        return "支付宝付款码支付";
    }

    @Override
    public String getRequestUrl() {
        return "https://openapi.alipay.com/gateway.do";
    }

    @Override
    public Map<String, String> getBridgeAttrKeyAndDesc() {
        Map<String, String> map = new HashMap<>();
        map.put("app_id","支付宝分配给开发者的应用ID");
        map.put("app_private_key","RSA私钥，用于对商户请求报文加签");
        map.put("alipay_pulic_key","RSA公钥，用于验签支付宝应答");
        return map;
    }

    @Override
    public PayNoticeVerificationResult verifySuccessNotify(Payment payment, Map<String, Object> params) {
        return null;
    }
    @Override
    public InstantPayResultDTO codePay(Payment payment, String code) {
        // The result starts as success and is overwritten only when payRequest returns a message
        // or something throws.
        InstantPayResultDTO resultDTO=new InstantPayResultDTO("200","",true);
        try {
            Map<String,String> params=new HashMap<>();
            params.put("out_trade_no",payment.getSn());
            params.put("scene","bar_code");
            params.put("auth_code",code);
            params.put("subject",payment.getRelatedSubject());
            // The amount is rounded to cents, e.g. 12.345 becomes "12.35".
            params.put("total_amount",payment.getMoney().setScale(2, RoundingMode.HALF_UP).toString());
            params.put("timeout_express","1m");
            AlipayTradePayRequest request=new AlipayTradePayRequest();
            request.setBizContent(JSON.toJSONString(params));
            // This call can block the calling thread for many seconds, since payRequest sleeps
            // between retries and polls.
            String errorMsg=payRequest(request,0);
            if (StringUtils.isNotEmpty(errorMsg)) {
                resultDTO.setStatus("500");
                resultDTO.setSucc(false);
                resultDTO.setMsg(errorMsg);
            }
        } catch (Exception e) {
            LogUtils.error(e);
            resultDTO.setStatus("500");
            resultDTO.setSucc(false);
            resultDTO.setMsg(e.getMessage());
        }
        return resultDTO;
    }

    /**
     * 支付宝条码支付处理过程，支付成功返回null，否则返回错误信息
     *      --> [response.code==10000]  --> [支付成功]
     *      --> [response.code==40004]  --> [支付失败]
     *      --> [response.code==10003]  --> [等待用户付款]  --> 等待5秒后轮询查询交易状态
     *      --> [response.code==20000]  --> 查询交易，交易不存在时每3秒重新发起支付（最多重试6次），否则轮询查询交易状态
     *      --> [其它状态]  --> [未知情况]
     * @param request
     * @param requestCount
     * @return
     * @throws AlipayApiException
     * @throws InterruptedException
     */
    private String payRequest(AlipayTradePayRequest request,Integer requestCount) throws AlipayApiException, InterruptedException {
        AlipayTradePayResponse response = getAlipayClient().execute(request);
        String payStatusCode=response.getCode();
        //支付成功
        if(StringUtils.equals("10000",payStatusCode)) {
            return null;
        }
        //支付失败
        if(StringUtils.equals("40004",payStatusCode)) {
            return "Alipay exception:"+response.getMsg()+":"+response.getSubMsg();
        }
        //查询支付结果
        AlipayTradeQueryRequest queryRequest = new AlipayTradeQueryRequest();
        // The query uses the out_trade_no of the pay request, since a pay response without a
        // trade, such as a system error, carries no trade_no.
        queryRequest.setBizContent("{\"out_trade_no\":\"" + JSON.parseObject(request.getBizContent()).getString("out_trade_no") + "\"}");

        //需要输入支付密码
        if(StringUtils.equals("10003",payStatusCode)){
            Thread.sleep(TimeUnit.SECONDS.toMillis(5));
            // Waits for the buyer to confirm, then polls with a one-minute budget and both
            // counters at zero.
            return queryTradeStatusRequestTillFinishedOrTimeout(queryRequest,0,0,TimeUnit.MINUTES.toMillis(1));
        }
        //系统错误
        if(StringUtils.equals("20000",payStatusCode)) {
            //重试查询支付状态
            AlipayTradeQueryResponse queryResponse = getAlipayClient().execute(queryRequest);
            //交易不存在且重试次数小于6
            if (StringUtils.equals("ACQ.TRADE_NOT_EXIST", queryResponse.getSubCode()) && requestCount<6) {
                // requestCount starts at 0, so retries happen for counts 0 to 5, and the pay
                // request is sent at most seven times before this falls through to polling.
                Thread.sleep(TimeUnit.SECONDS.toMillis(3));
                return payRequest(request, requestCount + 1);
            } else {
                LogUtils.error("支付宝条码支付接口异常:" + response.getBody());
                // If the trade exists or the retries are used up, polling decides the outcome
                // instead of a new pay request.
                return queryTradeStatusRequestTillFinishedOrTimeout(queryRequest,0,0,TimeUnit.MINUTES.toMillis(1));
            }
        }
        LogUtils.error("支付宝条码支付未知状态:" + response.getBody());
        // Any other code is reported as a failure without querying.
        return "Unknow exception:" + response.getBody();
    }

    /**
     * Polls the trade query recursively. count tracks WAIT_BUYER_PAY replies, errorCount tracks
     * consecutive 20000 replies, and time is the remaining budget in milliseconds, reduced by what
     * each call spent, including its 5-second sleep.
     */
    private String queryTradeStatusRequestTillFinishedOrTimeout(AlipayTradeQueryRequest queryRequest,Integer count,Integer errorCount,Long time) throws AlipayApiException, InterruptedException {

        long startTime=System.currentTimeMillis();
        AlipayTradeQueryResponse queryResponse = getAlipayClient().execute(queryRequest);
        //支付宝系统异常：如果错误次数不超过10且未超时，继续请求
        if(StringUtils.equals("20000",queryResponse.getCode())){
            // errorCount starts at 0, so the 12th consecutive system error ends polling; the
            // budget check uses what remained when this call began.
            if ((errorCount>10)||(time<0)) {
                LogUtils.error("支付宝条码支付查询接口异常:" + queryResponse.getBody());
                return "Fail to query alipay api:" + queryResponse.getBody();
            }
            Thread.sleep(TimeUnit.SECONDS.toMillis(5));
            long costTime=System.currentTimeMillis() - startTime;
            return queryTradeStatusRequestTillFinishedOrTimeout(queryRequest,count,errorCount+1,time-costTime);
        }
        // A reply that is not a system error resets the consecutive error count for later calls.
        errorCount=0;
        String tradeStatus=queryResponse.getTradeStatus();
        //用户输入密码
        if (StringUtils.equals("WAIT_BUYER_PAY",tradeStatus)) {
            //请求次数超过12或已超时则撤销交易，否则继续查询
            if ((count>12)||(time<0)) {
                // count starts at 0, but time runs out before count passes 12, since twelve
                // 5-second sleeps already use the one-minute budget.
                AlipayTradeCancelRequest request=new AlipayTradeCancelRequest();
                // The cancel request targets the Alipay trade_no from the query reply.
                request.setBizContent("{\"trade_no\":\"" + queryResponse.getTradeNo() + "\"}");
                if (StringUtils.isEmpty(cancelRequestTillSuccessOrTimeout(request, 1, TimeUnit.SECONDS.toMillis(10)))) {
                    // An error message is returned even when the cancel works, since the payment
                    // did not go through.
                    return "The order has been cancelled";
                }
                //交易撤销失败类日志
                LogUtils.error("支付宝条码支付撤销接口异常，交易撤销失败，请人工处理:" + queryResponse.getTradeNo());
                return "Fail to cancel trade:" + queryResponse.getTradeNo();
            }
            Thread.sleep(TimeUnit.SECONDS.toMillis(5));
            long costTime=System.currentTimeMillis() - startTime;
            return queryTradeStatusRequestTillFinishedOrTimeout(queryRequest,count+1,errorCount,time-costTime);
        }
        //交易成功
        if (StringUtils.equalsAny(tradeStatus,"TRADE_SUCCESS","TRADE_FINISHED")) {
            // TRADE_SUCCESS or TRADE_FINISHED means the buyer paid; null signals success to the
            // caller.
            return null;
        }
        // Any other trade status is treated as a failure.
        return "Unknow exception";
    }

    /**
     * Retries the cancel request with no pause between calls. requestCount starts at 1, so the
     * 11th failed reply or a spent 10-second budget ends the retries.
     */
    private String cancelRequestTillSuccessOrTimeout(AlipayTradeCancelRequest request,Integer requestCount,Long time) throws AlipayApiException{
        long startTime=System.currentTimeMillis();
        AlipayTradeCancelResponse response = getAlipayClient().execute(request);
        //撤销成功：code=10000
        //重试标志=N：重试结束
        if ((StringUtils.equals("10000", response.getCode()) && StringUtils.equals("N", response.getRetryFlag()))) {
            return null;
        }
        //请求次数超过10或已超时则放弃撤销
        if ((requestCount>10)||(time<0)) {
            //交易撤销失败类日志
            LogUtils.error("支付宝条码支付撤销接口异常，交易撤销失败，请人工处理:" + response.getTradeNo());
            return "fail to cancel trade:" + response.getTradeNo();
        }
        long costTime=System.currentTimeMillis() - startTime;
        return cancelRequestTillSuccessOrTimeout(request,requestCount+1,time-costTime);
    }

    //用于判断AlipayClient的配置参数是否已变化
    private Map<String,String> alipayClientParams=new HashMap<>();

    /**
     * Compares each stored value with the current config. The map is empty before the first build,
     * so it then reports no change, and the null check triggers the build.
     */
    private Boolean isAlipayClientParamsChanged(){
        for (String key:alipayClientParams.keySet()) {
            if(!StringUtils.equals(alipayClientParams.get(key),getAttribute(key))){
                return true;
            }
        }
        return false;
    }

    /**
     * Shared by all calls on this bridge; it is replaced, not changed in place, when the config
     * changes.
     */
    private AlipayClient alipayClient;

    /**
     * 获取当前桥接类的AlipayClient对象
     * @return
     */
    public AlipayClient getAlipayClient() {
        // Checked twice under the class lock so that concurrent callers build one client; the
        // inner check sees a client that another thread has just built.
        if ((null == alipayClient)||isAlipayClientParamsChanged()) {
            synchronized (AlipayCodePayBridge.class) {
                if ((null == alipayClient)||isAlipayClientParamsChanged()) {
                    // Values are recorded before building so that the next change check compares
                    // against the config used for this client.
                    alipayClientParams.put("app_id",getAttribute("app_id"));
                    alipayClientParams.put("app_private_key",getAttribute("app_private_key"));
                    alipayClientParams.put("alipay_pulic_key",getAttribute("alipay_pulic_key"));
                    // The client uses JSON format, the bridge charset and RSA2 signatures.
                    alipayClient = new DefaultAlipayClient(
                            getRequestUrl(),
                            alipayClientParams.get("app_id"),
                            alipayClientParams.get("app_private_key"),
                            "json",
                            getCharset(),
                            alipayClientParams.get("alipay_pulic_key"),
                            "RSA2");
                }
            }
        }
        return alipayClient;
    }
}
