/*
 * Base for every payment bridge. Subclasses give their payment way, gateway URL and config keys,
 * and verify result notices. This class loads the bridge's stored config by the bean name in its
 * @Component annotation and supplies the MD5 signing helpers. Signing filters out null, blank,
 * sign and sign_type entries, joins the sorted keys into a key=value&key=value string, appends the
 * config's MD5 key, then hex-digests the bytes in the bridge charset. getConfig queries the
 * repository on each call, so every getAttribute call does its own lookup.
 */
package com.yn.bbc.server.payment.manager.pay;

import com.yn.bbc.server.payment.api.dto.PayNoticeVerificationResult;
import com.yn.bbc.server.payment.dao.PayBridgeConfigRepository;
import com.yn.bbc.server.payment.entity.PayBridgeConfig;
import com.yn.bbc.server.payment.entity.Payment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.DigestUtils;

/**
 * 支付桥接类
 */
public abstract class PayBridge {
    @Resource
    PayBridgeConfigRepository configRepository;
    /**
     * 获取支付方式名称
     * 命名规则为：公司简称+支付方式,如：支付宝直接支付
     * @return 支付方式
     */
    public abstract String getPayWay();

    /**
     * 获取请求第三方支付的url
     * @return 请求url
     */
    public abstract String getRequestUrl();

    /**
     * 获取当前支付桥接类所需参数项key及其中文意思（如：密钥,商品名称,支付结果异步请求的接口）
     * @return Map<k,v>: Map<attributeKey,Chinese>
     */
    public abstract Map<String, String> getBridgeAttrKeyAndDesc();

    /**
     * 获取当前支付桥接类bean name
     * @return
     */
    public final String getBridgeName() {
        // The bean name comes from the @Component value, e.g. "alipayCodePayBridge" for
        // AlipayCodePayBridge, and is the key used to find the stored config.
        return this.getClass().getAnnotation(Component.class).value();
    }

    /**
     * 获取当前支付桥接类的配置对象
     * @return
     */
    public PayBridgeConfig getConfig(){
        return configRepository.findByBridgeName(getBridgeName());
    }

    /**
     * 获取指定属性值
     * @return
     */
    public String getAttribute(String key){
        return getConfig().getAttrValue(key);
    }

    /**
     * 获取字符集编码
     * 默认utf-8
     * @return 字符集
     */
    public String getCharset() {
        return "utf-8";
    }

    /**
     * 校验支付成功结果是否有效
     * @param payment
     * @param params
     * @return
     */
    public abstract PayNoticeVerificationResult verifySuccessNotify(Payment payment,Map<String, Object> params);

    /**
     * 根据paramMap进行组装并md5签名
     * @param paramMap
     * @return
     */
    protected String signByMd5(Map<String, Object> paramMap){
        // Signature fields are removed so that a notice carrying its own sign can be signed again
        // and compared; null and blank values are dropped too.
        paramMap=getFilteredParams(paramMap, "sign", "sign_type");
        String content=getLinkString(paramMap);
        String md5Key=getConfig().getMd5Key();
        if(StringUtils.isNotEmpty(md5Key)) {
            // The key is appended with no separator, e.g. content "a=1&b=2" with key K hashes
            // "a=1&b=2K".
            content += md5Key;
        }
        return DigestUtils.md5DigestAsHex(getContentBytes(content, getCharset()));
    }

    /**
     * 已经组装好字符串key=value&key=value,可以通过此方法直接签名
     * @param content
     * @param input_charset
     * @return
     */
    protected String signByMd5(String content, String input_charset){
        String md5Key=getConfig().getMd5Key();
        if(StringUtils.isNotEmpty(md5Key)) {
            content += md5Key;
        }
        return DigestUtils.md5DigestAsHex(getContentBytes(content, input_charset));
    }

    /**
     * 按指定字符集获取字节，未指定字符集时使用平台默认字符集
     * @param content
     * @param charset
     * @return
     */
    protected byte[] getContentBytes(String content, String charset) {
        if (charset == null || "".equals(charset)) {
            return content.getBytes();
        }
        try {
            return content.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name becomes an unchecked exception, so callers need no checked
            // handling.
            throw new RuntimeException("签名过程中出现错误,根据指定编码集对字符串编码时出错,指定的编码集是:" + charset);
        }
    }

    /**
     * 参数过滤，返回符合要求的参数键值对
     * @param params
     * @param ignoreParams
     * @return
     */
    protected Map<String, Object> getFilteredParams(Map<String, Object> params, String... ignoreParams) {
        Map<String, Object> result = new HashMap<String, Object>();
        if (params == null || params.isEmpty()) {
            return result;
        }
        Map<String, String> ignoreParamsMap = new HashMap<>();
        if (ArrayUtils.isNotEmpty(ignoreParams)) {
            for (String ignoreParam: ignoreParams) {
                ignoreParamsMap.put(ignoreParam, ignoreParam);
            }
        }

        for (String key : params.keySet()) {
            Object value = params.get(key);
            // A value is kept only if it is non-null, its toString is not blank (" " is dropped)
            // and its key is not in the ignore list.
            if (null != value && !StringUtils.isBlank(value.toString()) && null == ignoreParamsMap.get(key)) {
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * 把所有参数按key排序后以key=value&key=value的形式拼接起来
     * @param params
     * @return
     */
    protected String getLinkString(Map<String, Object> params) {

        List<String> keys = new ArrayList<String>(params.keySet());
        // Keys are sorted in natural String order so the signed string does not depend on map
        // iteration order, e.g. {b=2, a=1} gives "a=1&b=2".
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            builder.append(key).append("=").append(params.get(key)).append("&");
        }
        // Drops the trailing "&" that the loop leaves.
        builder.setLength(builder.length() - 1);
        return builder.toString();
    }
}
