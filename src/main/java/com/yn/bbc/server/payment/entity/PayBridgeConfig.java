/*
 * JPA entity with one payment bridge's settings, found by the bridge's bean name: an MD5 signing
 * key and a map of named attribute values, kept in a collection table and loaded eagerly with the
 * row.
 */
package com.yn.bbc.server.payment.entity;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;

/**
 * 支付桥接类的配置，按桥接类bean name存取
 */
@Entity
public class PayBridgeConfig extends BaseEntity {
    /**
     * 支付桥接类bean name
     */
    private String bridgeName;

    /**
     * md5签名密钥
     */
    private String md5Key;

    /**
     * 桥接类所需参数项的值：Map<attributeKey,value>
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @Column(length = 4096)
    private Map<String, String> attrValues = new HashMap<>();

    public String getMd5Key() {
        return md5Key;
    }

    /**
     * Gives null for a key never set; each bridge reads its own keys, such as appid for WeChat
     * rows and partner for Alipay rows.
     */
    public String getAttrValue(String key) {
        return attrValues.get(key);
    }

    public void setBridgeName(String bridgeName) {
        this.bridgeName = bridgeName;
    }

    public void setMd5Key(String md5Key) {
        this.md5Key = md5Key;
    }

    /**
     * A second call with the same key overwrites the earlier value.
     */
    public void setAttrValue(String key, String value) {
        attrValues.put(key, value);
    }
}
