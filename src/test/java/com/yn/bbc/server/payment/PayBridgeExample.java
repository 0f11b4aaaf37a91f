package com.yn.bbc.server.payment;

import com.alibaba.fastjson.JSON;
import com.yn.bbc.server.payment.dao.PayBridgeConfigRepository;
import com.yn.bbc.server.payment.entity.PayBridgeConfig;
import com.yn.bbc.server.payment.entity.Payment;
import com.yn.bbc.server.payment.manager.pay.CodePayBridge;
import com.yn.bbc.server.payment.manager.pay.HtmlPayBridge;
import com.yn.bbc.server.payment.manager.pay.PayBridge;

import java.math.BigDecimal;
import java.security.KeyPairGenerator;
import java.util.Base64;

import gateway.GatewayStub;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Runs one bridge as the payment service does, against the stand-in gateway, on an in-memory H2
 * database: args are the bridge bean name, sn, amount in yuan and, for a barcode bridge, the
 * payment code. It prints the pay form of an HtmlPayBridge, or the result of a CodePayBridge.
 */
@SpringBootApplication
public class PayBridgeExample {

    /**
     * Arguments are sn, amount in yuan and payment code after the bean name. args[3] is read only
     * for a bridge that is not HTML, and a missing argument is caught and exits with status 1.
     */
    public static void main(String[] args) throws Exception {
        // Loads the merchant accounts that merchantConfig reads, so it must run before that call.
        GatewayStub.start();
        ConfigurableApplicationContext context = SpringApplication.run(PayBridgeExample.class);
        int status = 0;
        try {
            // The row is saved under the same bean name the bridge is then looked up by.
            context.getBean(PayBridgeConfigRepository.class).save(merchantConfig(args[0]));
            PayBridge bridge = context.getBean(args[0], PayBridge.class);
            Payment payment = payment(args[1], args[2]);
            if (bridge instanceof HtmlPayBridge) {
                System.out.println(((HtmlPayBridge) bridge).getHtmlInvokerForPay(payment));
            } else {
                // Every bridge that is not an HtmlPayBridge is cast to CodePayBridge. Any other
                // kind throws ClassCastException, which is caught below.
                System.out.println(JSON.toJSONString(((CodePayBridge) bridge).codePay(payment, args[3])));
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 1;
        }
        // The stand-in gateway's server thread would keep the JVM running.
        System.exit(Math.max(status, SpringApplication.exit(context)));
    }

    /**
     * The payment that the service hands to a bridge.
     */
    public static Payment payment(String sn, String money) {
        Payment payment = new Payment();
        payment.setSn(sn);
        // The given scale is kept: "12.345" stays at three places, and rounding is left to the
        // bridge.
        payment.setMoney(new BigDecimal(money));
        payment.setDescription("example order " + sn);
        payment.setNotifyUrl("https://shop.example/payment/notify/" + sn);
        payment.setReturnUrl("https://shop.example/payment/return/" + sn);
        return payment;
    }

    /**
     * The config row that the merchant's admin saves for a bridge, with the merchant accounts that
     * the stand-in gateway knows.
     */
    public static PayBridgeConfig merchantConfig(String bridgeName) throws Exception {
        PayBridgeConfig config = new PayBridgeConfig();
        config.setBridgeName(bridgeName);
        // Every name not starting with wechat gets the alipay row, the barcode bridge included.
        if (bridgeName.startsWith("wechat")) {
            config.setMd5Key(GatewayStub.merchant("wechat.md5_key"));
            config.setAttrValue("appid", GatewayStub.merchant("wechat.appid"));
            config.setAttrValue("mch_id", GatewayStub.merchant("wechat.mch_id"));
        } else {
            config.setMd5Key(GatewayStub.merchant("alipay.md5_key"));
            config.setAttrValue("partner", GatewayStub.merchant("alipay.partner"));
            // GatewayStub accepts a form only when both partner and seller_id equal the partner
            // account.
            config.setAttrValue("seller_id", GatewayStub.merchant("alipay.partner"));
            config.setAttrValue("app_id", GatewayStub.merchant("alipay.app_id"));
            // A new random key on every call, so rows never share it.
            config.setAttrValue("app_private_key", Base64.getEncoder().encodeToString(
                    KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded()));
            // GatewayStub's public key, base64, against which its RSA2-signed openapi replies
            // verify.
            config.setAttrValue("alipay_pulic_key", GatewayStub.publicKey());
        }
        return config;
    }
}
