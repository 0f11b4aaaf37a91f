// Stand-in for the three payment gateways that the bridges call and that these machines cannot
// reach: Alipay's openapi (barcode pay through the Alipay SDK), Alipay's mapi (the pay forms and
// notify_verify) and WeChat pay (micropay and orderquery). It serves HTTPS on 127.0.0.1:443 with
// the key in stubs/gateway.p12; the JVM finds it through -Djdk.net.hosts.file=stubs/hosts and
// trusts it through -Djavax.net.ssl.trustStore=stubs/gateway.p12. As a billing stand-in it knows
// no buyer of its own: only a test's own call adds one, or has one pay a form's trade.
package gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.DigestUtils;
import org.springframework.util.StreamUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The stand-in gateway. Amounts above 1000.00 yuan need the buyer's password: such a trade waits
 * and is paid when it is next queried.
 */
public final class GatewayStub {

    private static final BigDecimal PASSWORD_LIMIT = new BigDecimal("1000.00");

    private static final Properties MERCHANTS = new Properties();

    private static HttpsServer server;

    /** the key in gateway.p12, that the openapi replies are signed with */
    private static PrivateKey signingKey;

    /** payment code -> balance in yuan */
    private static final Map<String, BigDecimal> BUYERS = new HashMap<>();

    /** trade_no (transaction_id) -> barcode trade */
    private static final Map<String, Trade> TRADES = new HashMap<>();

    /** out_trade_no -> the fields of a form's trade */
    private static final Map<String, Map<String, String>> FORM_TRADES = new HashMap<>();

    /** notify_id -> the partner it was issued to */
    private static final Map<String, String> NOTIFY_IDS = new HashMap<>();

    /** whether the next openapi pay is carried out but answered with a system error */
    private static boolean systemErrorOnNextPay;

    private static class Trade {
        String tradeNo;
        String code;
        String outTradeNo;
        BigDecimal amount;
        String state;
    }

    private GatewayStub() {
    }

    /**
     * Starts the stand-in once per JVM.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        try (InputStream in = new FileInputStream("stubs/merchants.properties")) {
            MERCHANTS.load(in);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        KeyStore keyStore = keyStore();
        signingKey = (PrivateKey) keyStore.getKey("gateway", password());
        keyManagers.init(keyStore, password());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", GatewayStub::handle);
        server.start();
    }

    /**
     * A merchant account from stubs/merchants.properties.
     */
    public static String merchant(String key) {
        return MERCHANTS.getProperty(key);
    }

    /**
     * The public key that the openapi replies are signed for (alipay_pulic_key), base64.
     */
    public static String publicKey() throws Exception {
        return Base64.getEncoder().encodeToString(keyStore().getCertificate("gateway").getPublicKey().getEncoded());
    }

    /**
     * A test's buyer: a payment code with a balance.
     */
    public static synchronized void addBuyer(String code, BigDecimal balance) {
        BUYERS.put(code, balance);
    }

    /**
     * A test's gateway fault: the next openapi pay is carried out, but its reply is a system error
     * without the trade number, as when the gateway times out.
     */
    public static synchronized void systemErrorOnNextPay() {
        systemErrorOnNextPay = true;
    }

    /**
     * The buyer pays the waiting trade of a form; returns the notice the gateway sends to its notify_url.
     */
    public static synchronized Map<String, Object> payForm(String outTradeNo) {
        Map<String, String> trade = FORM_TRADES.remove(outTradeNo);
        String notifyId = UUID.randomUUID().toString();
        NOTIFY_IDS.put(notifyId, trade.get("partner"));
        Map<String, String> notice = new LinkedHashMap<>();
        notice.put("notify_id", notifyId);
        notice.put("partner", trade.get("partner"));
        notice.put("seller_id", trade.get("seller_id"));
        notice.put("out_trade_no", outTradeNo);
        notice.put("total_fee", trade.get("total_fee"));
        notice.put("trade_no", newTradeNo());
        notice.put("trade_status", "TRADE_SUCCESS");
        notice.put("sign_type", "MD5");
        notice.put("sign", md5(notice, merchant("alipay.md5_key")));
        return new LinkedHashMap<String, Object>(notice);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String host = StringUtils.substringBefore(exchange.getRequestHeaders().getFirst("Host"), ":");
        byte[] body = StreamUtils.copyToByteArray(exchange.getRequestBody());
        String reply;
        String contentType = "text/plain; charset=utf-8";
        int status = 200;
        try {
            if ("api.mch.weixin.qq.com".equals(host)) {
                reply = wechat(exchange.getRequestURI().getPath(), parseXml(body));
                contentType = "text/xml; charset=utf-8";
            } else {
                Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                if ("openapi.alipay.com".equals(host)) {
                    reply = openapi(params);
                    contentType = "application/json; charset=utf-8";
                } else if ("notify_verify".equals(params.get("service"))) {
                    reply = String.valueOf(params.get("partner") != null
                            && params.get("partner").equals(NOTIFY_IDS.get(params.get("notify_id"))));
                } else {
                    String error = acceptForm(params);
                    status = error == null ? 200 : 400;
                    reply = "<html><body>" + (error == null ? "收银台：" + params.get("out_trade_no") : "错误代码：" + error) + "</body></html>";
                    contentType = "text/html; charset=utf-8";
                }
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Checks a pay form's fields and records its trade as waiting for the buyer; returns the error, or null.
     */
    private static String acceptForm(Map<String, String> params) {
        if (!StringUtils.equalsAny(params.get("service"), "create_direct_pay_by_user", "alipay.wap.create.direct.pay.by.user")) {
            return "ILLEGAL_SERVICE";
        }
        if (!merchant("alipay.partner").equals(params.get("partner")) || !merchant("alipay.partner").equals(params.get("seller_id"))) {
            return "ILLEGAL_PARTNER";
        }
        if (!"MD5".equals(params.get("sign_type")) || !md5(params, merchant("alipay.md5_key")).equals(params.get("sign"))) {
            return "ILLEGAL_SIGN";
        }
        if (StringUtils.isAnyBlank(params.get("out_trade_no"), params.get("subject"), params.get("total_fee"), params.get("notify_url"))) {
            return "ILLEGAL_ARGUMENT";
        }
        FORM_TRADES.put(params.get("out_trade_no"), params);
        return null;
    }

    /**
     * alipay.trade.pay, alipay.trade.query and alipay.trade.cancel; the reply is signed RSA2.
     */
    private static String openapi(Map<String, String> params) throws Exception {
        String method = params.get("method");
        JSONObject biz = JSON.parseObject(params.get("biz_content"));
        Map<String, String> reply = new LinkedHashMap<>();
        // Alipay's openapi rejects a request whose RSA2 sign does not verify against the app's
        // registered public key; this stub checks only app_id and never reads sign, so any
        // app_private_key is accepted.
        Trade trade = trade(biz.getString("trade_no"), biz.getString("out_trade_no"));
        if (!merchant("alipay.app_id").equals(params.get("app_id"))) {
            failure(reply, "40002", "isv.invalid-app-id", "unknown app_id");
        } else if ("alipay.trade.pay".equals(method)) {
            String refusal = refusal(biz.getString("auth_code"), biz.getBigDecimal("total_amount"));
            if (trade != null) {
                failure(reply, "40004", "PAID".equals(trade.state) ? "ACQ.TRADE_HAS_SUCCESS" : "ACQ.TRADE_STATUS_ERROR", "the order number is taken");
            } else if ("AUTH_CODE_INVALID".equals(refusal)) {
                failure(reply, "40004", "ACQ.PAYMENT_AUTH_CODE_INVALID", "the payment code is invalid");
            } else if ("NOTENOUGH".equals(refusal)) {
                failure(reply, "40004", "ACQ.BUYER_BALANCE_NOT_ENOUGH", "the buyer's balance is not enough");
            } else {
                trade = newTrade(biz.getString("auth_code"), biz.getString("out_trade_no"), biz.getBigDecimal("total_amount"));
                if (systemErrorOnNextPay) {
                    systemErrorOnNextPay = false;
                    failure(reply, "20000", "isp.unknow-error", "system busy");
                } else {
                    reply.put("code", "PAID".equals(trade.state) ? "10000" : "10003");
                    reply.put("msg", "PAID".equals(trade.state) ? "Success" : "order success pay inprocess");
                    putTrade(reply, trade);
                }
            }
        } else if (trade == null) {
            failure(reply, "40004", "ACQ.TRADE_NOT_EXIST", "the trade does not exist");
        } else if ("alipay.trade.query".equals(method)) {
            payWaiting(trade);
            reply.put("code", "10000");
            reply.put("msg", "Success");
            putTrade(reply, trade);
            // Alipay reports an unpaid trade as WAIT_BUYER_PAY; this stub never does, because the
            // query itself pays a waiting trade, so only TRADE_SUCCESS or TRADE_CLOSED come back.
            reply.put("trade_status", "PAID".equals(trade.state) ? "TRADE_SUCCESS" : "TRADE_CLOSED");
        } else if ("alipay.trade.cancel".equals(method) && "WAITING".equals(trade.state)) {
            trade.state = "CLOSED";
            reply.put("code", "10000");
            reply.put("msg", "Success");
            putTrade(reply, trade);
            reply.put("retry_flag", "N");
            reply.put("action", "close");
        } else {
            failure(reply, "40004", "ACQ.TRADE_STATUS_ERROR", "the trade cannot be cancelled");
        }
        String content = JSON.toJSONString(reply);
        Signature rsa2 = Signature.getInstance("SHA256withRSA");
        rsa2.initSign(signingKey);
        rsa2.update(content.getBytes(StandardCharsets.UTF_8));
        return "{\"" + method.replace('.', '_') + "_response\":" + content
                + ",\"sign\":\"" + Base64.getEncoder().encodeToString(rsa2.sign()) + "\"}";
    }

    private static void failure(Map<String, String> reply, String code, String subCode, String subMsg) {
        reply.put("code", code);
        reply.put("msg", "Business Failed");
        reply.put("sub_code", subCode);
        reply.put("sub_msg", subMsg);
    }

    private static void putTrade(Map<String, String> reply, Trade trade) {
        reply.put("trade_no", trade.tradeNo);
        reply.put("out_trade_no", trade.outTradeNo);
        reply.put("total_amount", trade.amount.toString());
    }

    /**
     * micropay and orderquery; the reply is signed MD5 with the merchant's key.
     */
    private static String wechat(String path, Map<String, String> params) {
        Map<String, String> reply = new LinkedHashMap<>();
        String key = merchant("wechat.md5_key");
        if (!merchant("wechat.appid").equals(params.get("appid")) || !merchant("wechat.mch_id").equals(params.get("mch_id"))) {
            reply.put("return_code", "FAIL");
            reply.put("return_msg", "unknown merchant");
            return toXml(reply);
        }
        reply.put("appid", params.get("appid"));
        reply.put("mch_id", params.get("mch_id"));
        reply.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        if (!md5(params, key).equals(params.get("sign"))) {
            reply.put("return_code", "FAIL");
            reply.put("return_msg", "sign mismatch");
        } else if ("/pay/micropay".equals(path)) {
            reply.put("return_code", "SUCCESS");
            reply.put("return_msg", "OK");
            BigDecimal amount = new BigDecimal(params.get("total_fee")).movePointLeft(2);
            String refusal = refusal(params.get("auth_code"), amount);
            Trade trade = refusal == null ? newTrade(params.get("auth_code"), params.get("out_trade_no"), amount) : null;
            reply.put("result_code", trade != null && "PAID".equals(trade.state) ? "SUCCESS" : "FAIL");
            if (trade == null) {
                reply.put("err_code", refusal);
                reply.put("err_code_des", "AUTH_CODE_INVALID".equals(refusal) ? "the payment code is invalid" : "the buyer's balance is not enough");
            } else if ("PAID".equals(trade.state)) {
                putWechatTrade(reply, trade);
            } else {
                reply.put("err_code", "USERPAYING");
                reply.put("err_code_des", "waiting for the buyer's password");
            }
        } else if ("/pay/orderquery".equals(path)) {
            reply.put("return_code", "SUCCESS");
            reply.put("return_msg", "OK");
            Trade trade = trade(params.get("transaction_id"), params.get("out_trade_no"));
            reply.put("result_code", trade == null ? "FAIL" : "SUCCESS");
            if (trade == null) {
                reply.put("err_code", "ORDERNOTEXIST");
                reply.put("err_code_des", "the trade does not exist");
            } else {
                payWaiting(trade);
                putWechatTrade(reply, trade);
                // WeChat pay's orderquery reports a trade still waiting for the password as
                // USERPAYING; here the query pays the trade first, so only SUCCESS or CLOSED come
                // back.
                reply.put("trade_state", "PAID".equals(trade.state) ? "SUCCESS" : "CLOSED");
            }
        } else {
            reply.put("return_code", "FAIL");
            reply.put("return_msg", "unknown interface");
        }
        reply.put("sign", md5(reply, key));
        return toXml(reply);
    }

    private static void putWechatTrade(Map<String, String> reply, Trade trade) {
        reply.put("out_trade_no", trade.outTradeNo);
        reply.put("total_fee", trade.amount.movePointRight(2).toBigInteger().toString());
        reply.put("transaction_id", trade.tradeNo);
    }

    /**
     * The barcode trade with this trade number, or else with this order number; null when there is none.
     */
    private static Trade trade(String tradeNo, String outTradeNo) {
        if (tradeNo != null) {
            return TRADES.get(tradeNo);
        }
        for (Trade trade : TRADES.values()) {
            if (trade.outTradeNo.equals(outTradeNo)) {
                return trade;
            }
        }
        return null;
    }

    /**
     * Why the buyer with this payment code cannot pay the amount, or null when it can.
     */
    private static String refusal(String code, BigDecimal amount) {
        BigDecimal balance = BUYERS.get(code);
        if (balance == null) {
            return "AUTH_CODE_INVALID";
        }
        return balance.compareTo(amount) < 0 ? "NOTENOUGH" : null;
    }

    /**
     * Records a barcode trade: paid at once, or waiting for the buyer's password above the limit.
     */
    private static Trade newTrade(String code, String outTradeNo, BigDecimal amount) {
        Trade trade = new Trade();
        trade.tradeNo = newTradeNo();
        trade.code = code;
        trade.outTradeNo = outTradeNo;
        trade.amount = amount;
        trade.state = "WAITING";
        TRADES.put(trade.tradeNo, trade);
        if (amount.compareTo(PASSWORD_LIMIT) <= 0) {
            payWaiting(trade);
        }
        return trade;
    }

    /**
     * The buyer has typed the password: a waiting trade is paid from the balance.
     */
    private static void payWaiting(Trade trade) {
        if ("WAITING".equals(trade.state)) {
            BUYERS.put(trade.code, BUYERS.get(trade.code).subtract(trade.amount));
            trade.state = "PAID";
        }
    }

    private static String newTradeNo() {
        return String.valueOf(System.nanoTime());
    }

    /**
     * The project's MD5 rule: the non-blank fields but sign and sign_type, sorted, key=value
     * joined by &amp;, the key appended, lower-case hex.
     */
    private static String md5(Map<String, String> fields, String key) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(fields).entrySet()) {
            if (StringUtils.isNotBlank(field.getValue()) && !StringUtils.equalsAny(field.getKey(), "sign", "sign_type")) {
                content.append(content.length() == 0 ? "" : "&").append(field.getKey()).append("=").append(field.getValue());
            }
        }
        // WeChat pay's own MD5 rule appends &key= before the key and compares upper-case hex; this
        // stub appends the key bare and uses lower-case hex for both gateways.
        return DigestUtils.md5DigestAsHex(content.append(key).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : StringUtils.split(StringUtils.defaultString(form), '&')) {
            params.put(URLDecoder.decode(StringUtils.substringBefore(pair, "="), "utf-8"),
                    URLDecoder.decode(StringUtils.substringAfter(pair, "="), "utf-8"));
        }
        return params;
    }

    private static Map<String, String> parseXml(byte[] xml) throws Exception {
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml)).getDocumentElement().getChildNodes();
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                params.put(nodes.item(i).getNodeName(), nodes.item(i).getTextContent());
            }
        }
        return params;
    }

    private static String toXml(Map<String, String> fields) {
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            xml.append("<").append(field.getKey()).append(">").append(StringEscapeUtils.escapeXml10(field.getValue()))
                    .append("</").append(field.getKey()).append(">");
        }
        return xml.append("</xml>").toString();
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password());
        }
        return keyStore;
    }

    private static char[] password() {
        return System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
    }
}
