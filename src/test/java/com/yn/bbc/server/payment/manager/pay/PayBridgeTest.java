/*
 * Exercises the payment bridges as Spring beans looked up by name, against GatewayStub, which
 * answers the Alipay and WeChat hosts over HTTPS. saveConfigRows runs once before every test,
 * starting the gateway and leaving one config row per bridge name for each bridge to read. The
 * tests cover form bridges building signed forms that the gateway accepts and notices they verify,
 * code bridges paying at once, after a password wait or after a system error, and the WeChat
 * bridge checking a reply's sign.
 */
package com.yn.bbc.server.payment.manager.pay;

import com.yn.bbc.server.payment.PayBridgeExample;
import com.yn.bbc.server.payment.api.dto.InstantPayResultDTO;
import com.yn.bbc.server.payment.dao.PayBridgeConfigRepository;
import com.yn.bbc.server.payment.entity.Payment;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import gateway.GatewayStub;

import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.util.DigestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The bridges as the payment service takes them, by bean name, against the stand-in gateway.
 */
@SpringBootTest
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PayBridgeTest {

    @Resource
    ApplicationContext context;

    @Resource
    PayBridgeConfigRepository configRepository;

    @BeforeAll
    void saveConfigRows() throws Exception {
        GatewayStub.start();
        configRepository.deleteAll();
        for (String name : new String[]{"alipayDirectPayBridge", "alipayWapDirectPaymentPlugin", "alipayCodePayBridge", "wechatCodePayBridge"}) {
            configRepository.save(PayBridgeExample.merchantConfig(name));
        }
    }

    @Test
    void eachBridgeIsNamedAfterItsBeanAndReadsItsOwnConfigRow() {
        // getBeansOfType keys every PayBridge bean by its bean name, so the count 6 covers all
        // bridges, and the forEach checks that each bridge reports its own bean name.
        Map<String, PayBridge> bridges = context.getBeansOfType(PayBridge.class);
        assertEquals(6, bridges.size());
        bridges.forEach((name, bridge) -> assertEquals(name, bridge.getBridgeName()));
        PayBridge alipay = bridges.get("alipayDirectPayBridge");
        PayBridge wechat = bridges.get("wechatCodePayBridge");
        // getAttribute reads the row saved under the bridge's own name: partner is set only on
        // Alipay rows and appid only on WeChat rows, so each cross lookup gives null.
        assertEquals(GatewayStub.merchant("alipay.partner"), alipay.getAttribute("partner"));
        assertEquals(GatewayStub.merchant("wechat.appid"), wechat.getAttribute("appid"));
        assertNull(wechat.getAttribute("partner"));
        assertNull(alipay.getAttribute("appid"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"alipayDirectPayBridge", "alipayWapDirectPaymentPlugin"})
    void formSubmitsTheSignedPaymentToTheGateway(String name) {
        // The expected total_fee of 12.35 means the bridge rounds 12.345 yuan to two decimals with
        // the trailing 5 going up.
        Payment payment = PayBridgeExample.payment("F-" + name, "12.345");
        String html = context.getBean(name, HtmlPayBridge.class).getHtmlInvokerForPay(payment);
        assertTrue(html.contains("action=\"https://mapi.alipay.com/gateway.do?_input_charset=utf-8\""));
        assertTrue(html.contains("document.forms['alipaysubmit'].submit()"));
        Map<String, String> fields = formFields(html);
        assertEquals(payment.getSn(), fields.get("out_trade_no"));
        assertEquals("12.35", fields.get("total_fee"));
        assertEquals(payment.getNotifyUrl(), fields.get("notify_url"));
        assertEquals(payment.getReturnUrl(), fields.get("return_url"));
        assertEquals(GatewayStub.merchant("alipay.partner"), fields.get("partner"));
        assertEquals(GatewayStub.merchant("alipay.partner"), fields.get("seller_id"));
        assertEquals("MD5", fields.get("sign_type"));
        assertTrue(fields.get("sign").matches("[0-9a-f]{32}"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"alipayDirectPayBridge", "alipayWapDirectPaymentPlugin"})
    void gatewayAcceptsTheFormAndTheBridgeVerifiesItsNotice(String name) throws Exception {
        HtmlPayBridge bridge = context.getBean(name, HtmlPayBridge.class);
        Payment payment = PayBridgeExample.payment("N-" + name, "100");
        Map<String, String> fields = formFields(bridge.getHtmlInvokerForPay(payment));
        // The copy with total_fee changed keeps the old sign, so the gateway's MD5 check answers
        // 400 (ILLEGAL_SIGN); the untouched fields then get 200, and only that accepted submit
        // records the waiting trade that payForm needs.
        Map<String, String> changed = new HashMap<>(fields);
        changed.put("total_fee", "1.00");
        assertEquals(400, submit(changed));
        assertEquals(200, submit(fields));

        // The notice is signed with the merchant's MD5 key, and its fresh notify_id is recorded
        // for the partner; the bridge must accept it and answer with the text success.
        Map<String, Object> notice = GatewayStub.payForm(payment.getSn());
        assertTrue(bridge.verifySuccessNotify(payment, notice).getSucc());
        assertEquals("success", bridge.verifySuccessNotify(payment, notice).getMsg());
        // Appending a digit to trade_no leaves the sign computed over the old value, so
        // verification must fail.
        notice.put("trade_no", notice.get("trade_no") + "0");
        assertFalse(bridge.verifySuccessNotify(payment, notice).getSucc());
    }

    @ParameterizedTest
    @ValueSource(strings = {"alipayCodePayBridge", "wechatCodePayBridge"})
    void buyersCodePaysAtOnceOrAfterThePasswordAndAnUnknownCodeIsRefused(String name) {
        CodePayBridge bridge = context.getBean(name, CodePayBridge.class);
        // Each bridge gets its own code, 28 followed by the absolute hash of its name, so the two
        // runs draw on separate balances of 5000.00.
        String code = "28" + Math.abs(name.hashCode());
        GatewayStub.addBuyer(code, new BigDecimal("5000.00"));

        InstantPayResultDTO paid = bridge.codePay(PayBridgeExample.payment("C1-" + name, "88.80"), code);
        assertTrue(paid.getSucc());
        assertEquals("200", paid.getStatus());

        // No buyer was added for this code, so the gateway refuses it as AUTH_CODE_INVALID, and
        // its description must reach getMsg.
        InstantPayResultDTO refused = bridge.codePay(PayBridgeExample.payment("C2-" + name, "1"), "28000000000000");
        assertFalse(refused.getSucc());
        assertTrue(refused.getMsg().contains("the payment code is invalid"), refused.getMsg());

        // 1200 is above the 1000.00 password limit, so the pay reply leaves the trade waiting
        // (Alipay code 10003, WeChat err_code USERPAYING). Success needs the bridge to query the
        // trade, which the gateway then pays, taking the balance from 4911.20 to 3711.20.
        InstantPayResultDTO waited = bridge.codePay(PayBridgeExample.payment("C3-" + name, "1200"), code);
        assertTrue(waited.getSucc(), waited.getMsg());
        assertEquals("200", waited.getStatus());
    }

    @Test
    void alipayPayAnsweredWithASystemErrorIsFoundByItsOrderNumber() {
        CodePayBridge bridge = context.getBean("alipayCodePayBridge", CodePayBridge.class);
        GatewayStub.addBuyer("28700000000001", new BigDecimal("100.00"));
        // The gateway still takes the 60 from the 100.00 balance but answers with code 20000 and
        // no trade_no, so success needs the bridge to query the trade by its order number,
        // C4-alipay.
        GatewayStub.systemErrorOnNextPay();
        InstantPayResultDTO paid = bridge.codePay(PayBridgeExample.payment("C4-alipay", "60"), "28700000000001");
        assertTrue(paid.getSucc(), paid.getMsg());
    }

    @Test
    void wechatReplyCountsOnlyWithItsSign() {
        PayBridge bridge = context.getBean("wechatCodePayBridge", PayBridge.class);
        Payment payment = PayBridgeExample.payment("W-1", "1.5");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("return_code", "SUCCESS");
        reply.put("result_code", "SUCCESS");
        reply.put("appid", GatewayStub.merchant("wechat.appid"));
        reply.put("mch_id", GatewayStub.merchant("wechat.mch_id"));
        reply.put("out_trade_no", "W-1");
        reply.put("total_fee", "150");
        reply.put("sign_type", "MD5");
        // The signed string takes the fields other than sign and sign_type, sorted by name and
        // joined as key=value with &, then appends the WeChat key directly and hashes to
        // lower-case hex; GatewayStub.md5 applies the same rule.
        reply.put("sign", DigestUtils.md5DigestAsHex(("appid=" + reply.get("appid") + "&mch_id=" + reply.get("mch_id")
                + "&out_trade_no=W-1&result_code=SUCCESS&return_code=SUCCESS&total_fee=150"
                + GatewayStub.merchant("wechat.md5_key")).getBytes()));
        assertTrue(bridge.verifySuccessNotify(payment, reply).getSucc());
        reply.put("sign", "0" + reply.get("sign").toString().substring(1));
        assertFalse(bridge.verifySuccessNotify(payment, reply).getSucc());
    }

    /**
     * Matches only hidden inputs written exactly as <input type="hidden" name="..." value="..."/>,
     * unescaping HTML entities in both groups; a repeated name keeps its last value.
     */
    private static Map<String, String> formFields(String html) {
        Map<String, String> fields = new HashMap<>();
        Matcher field = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"/>").matcher(html);
        while (field.find()) {
            fields.put(StringEscapeUtils.unescapeHtml4(field.group(1)), StringEscapeUtils.unescapeHtml4(field.group(2)));
        }
        return fields;
    }

    /**
     * Sends a form's fields to the gateway as a browser submits a GET form; returns the status.
     */
    private static int submit(Map<String, String> fields) throws Exception {
        // Fields go into the query in HashMap order, which the gateway's sign check does not
        // depend on because it sorts the fields before hashing.
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(field.getKey(), "utf-8"))
                    .append("=").append(URLEncoder.encode(field.getValue(), "utf-8"));
        }
        // Only getResponseCode is called, and it returns 400 without throwing, so a refused form
        // comes back as its status.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://mapi.alipay.com/gateway.do" + query).openConnection();
        return connection.getResponseCode();
    }
}
