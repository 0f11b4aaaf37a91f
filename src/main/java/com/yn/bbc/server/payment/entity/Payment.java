/*
 * Holds one payment record as a JPA entity: the amount, fees, currency and status, the channel it
 * is paid through, URLs for linking, redirect and callback, and who is involved (operator,
 * merchant account, payer and payee). Beyond plain getters and setters it has no behaviour, so
 * callers keep any rule about which fields must be set or how status may change. Equality, hashing
 * and the string form are all built from the 33 fields declared here, read through the getters in
 * one fixed order. Every field is mutable and takes part in hashCode, so a record should not be
 * changed while it sits in a hashed collection.
 */
package com.yn.bbc.server.payment.entity;

import com.yn.bbc.server.payment.api.dto.PaymentStatusEnum;
import com.yn.bbc.server.payment.api.dto.PaymentTypeEnum;

import java.math.BigDecimal;
import java.util.Currency;

import javax.persistence.Entity;

@Entity
public class Payment extends BaseEntity {
    /**
     * 对外单据号
     */
    private String sn;

    /**
     * 对外交易单号
     */
    private String externalTradeNo;

    /**
     * 金额
     */
    private BigDecimal money;

    /**
     * 平台交易手续费
     */
    private BigDecimal internalFee;

    /**
     * 第三方平台交易手续费
     */
    private BigDecimal externalFee;

    /**
     * 货币币种
     */
    private Currency currency;

    /**
     * 支付方式
     */
    private String payWay;

    /**
     * 支付通道
     */
    private String payBridge;

    /**
     * 交易类型
     */
    private PaymentTypeEnum paymentType;

    /**
     * 状态
     */
    private PaymentStatusEnum status;

    /**
     * 支付订单描述
     */
    private String description;

    /**
     * 业务关联主题
     */
    private String relatedSubject;

    /**
     * 业务关联地址
     */
    private String relatedUrl;

    /**
     * 支付完成后跳转到的网页
     */
    private String returnUrl;

    /**
     * 异步通知地址，用于接收支付平台返回支付结果
     */
    private String notifyUrl;

    /**
     * 操作人(操作员或商户)Id
     */
    private Long operatorId;

    /**
     * 操作人(操作员或商户)名称
     */
    private String operatorName;

    /**
     * 操作人(操作员或商户)Ip
     */
    private String operatorIp;

    /**
     * 商户帐套ID
     */
    private Long accountId;

    /**
     * 商户帐套
     */
    private String accountName;

    /**
     * 付款方Id
     */
    private String payerId;

    /**
     * 付款方名称
     */
    private String payerName;

    /**
     * 付款方留言
     */
    private String payerMsg;

    /**
     * 付款方Ip
     */
    private String payerIp;

    /**
     * 付款方帐号
     */
    private String payerAccount;

    /**
     * 付款方银行
     */
    private String payerBank;

    /**
     * 收款方Id
     */
    private String payeeId;

    /**
     * 收款方名称
     */
    private String payeeName;

    /**
     * 收款方留言
     */
    private String payeeMsg;

    /**
     * 收款方Ip
     */
    private String payeeIp;

    /**
     * 收款方帐号
     */
    private String payeeAccount;

    /**
     * 收款方银行
     */
    private String payeeBank;

    /**
     * 微信openId
     */
    private String openid;

    /**
     * Returns the stored value unchanged. Like every getter here it does no lookup and returns
     * null when the setter was never called.
     */
    public String getSn() {
        return sn;
    }

    /**
     * externalTradeNo is kept apart from sn; both are plain strings, and this class does not make
     * either one unique.
     */
    public String getExternalTradeNo() {
        return externalTradeNo;
    }

    /**
     * The amount is a BigDecimal whose scale is kept as set. That matters for equals and hashCode
     * below, where 10.0 and 10.00 count as different.
     */
    public BigDecimal getMoney() {
        return money;
    }

    public BigDecimal getInternalFee() {
        return internalFee;
    }

    public BigDecimal getExternalFee() {
        return externalFee;
    }

    /**
     * Returns the same Currency reference that was set; toString prints it as its currency code.
     */
    public Currency getCurrency() {
        return currency;
    }

    public String getPayWay() {
        return payWay;
    }

    public String getPayBridge() {
        return payBridge;
    }

    /**
     * paymentType and status are enum values, so the comparison in equals below matches only the
     * same constant.
     */
    public PaymentTypeEnum getPaymentType() {
        return paymentType;
    }

    /**
     * Status is whatever the last setStatus stored; nothing in this class limits which value may
     * follow which.
     */
    public PaymentStatusEnum getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getRelatedSubject() {
        return relatedSubject;
    }

    public String getRelatedUrl() {
        return relatedUrl;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    /**
     * notifyUrl and returnUrl are held as plain strings; nothing here parses or checks them.
     */
    public String getNotifyUrl() {
        return notifyUrl;
    }

    /**
     * operatorId and accountId are boxed Longs, so a caller that unboxes them must handle null.
     */
    public Long getOperatorId() {
        return operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getOperatorIp() {
        return operatorIp;
    }

    public Long getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    /**
     * Payer and payee identifiers are Strings, unlike operatorId and accountId, which are Longs.
     */
    public String getPayerId() {
        return payerId;
    }

    public String getPayerName() {
        return payerName;
    }

    public String getPayerMsg() {
        return payerMsg;
    }

    public String getPayerIp() {
        return payerIp;
    }

    public String getPayerAccount() {
        return payerAccount;
    }

    public String getPayerBank() {
        return payerBank;
    }

    public String getPayeeId() {
        return payeeId;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public String getPayeeMsg() {
        return payeeMsg;
    }

    public String getPayeeIp() {
        return payeeIp;
    }

    public String getPayeeAccount() {
        return payeeAccount;
    }

    public String getPayeeBank() {
        return payeeBank;
    }

    /**
     * openid is compared, hashed and printed like every other field.
     */
    public String getOpenid() {
        return openid;
    }

    /**
     * Setters assign without checks. Null, empty or duplicate values are all stored unchanged, and
     * any change alters the result of hashCode.
     */
    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setExternalTradeNo(String externalTradeNo) {
        this.externalTradeNo = externalTradeNo;
    }

    /**
     * Stores the given amount reference without rescaling it, and checks neither sign nor scale.
     * So setMoney(new BigDecimal("5.00")) and setMoney(new BigDecimal("5")) give payments that are
     * not equal.
     */
    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    /**
     * Fees follow the same rules as money: any BigDecimal, including null or a negative value, is
     * kept as given.
     */
    public void setInternalFee(BigDecimal internalFee) {
        this.internalFee = internalFee;
    }

    public void setExternalFee(BigDecimal externalFee) {
        this.externalFee = externalFee;
    }

    /**
     * Accepts any Currency, or null; nothing ties it to the scale of money or of the fees.
     */
    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public void setPayBridge(String payBridge) {
        this.payBridge = payBridge;
    }

    public void setPaymentType(PaymentTypeEnum paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Any PaymentStatusEnum value, or null, may be stored at any time; callers own the order of
     * status changes.
     */
    public void setStatus(PaymentStatusEnum status) {
        this.status = status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRelatedSubject(String relatedSubject) {
        this.relatedSubject = relatedSubject;
    }

    public void setRelatedUrl(String relatedUrl) {
        this.relatedUrl = relatedUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    /**
     * Stores the callback address as given; its format is not checked.
     */
    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setOperatorId(Long operatorId) {
        this.operatorId = operatorId;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setOperatorIp(String operatorIp) {
        this.operatorIp = operatorIp;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setPayerId(String payerId) {
        this.payerId = payerId;
    }

    public void setPayerName(String payerName) {
        this.payerName = payerName;
    }

    public void setPayerMsg(String payerMsg) {
        this.payerMsg = payerMsg;
    }

    public void setPayerIp(String payerIp) {
        this.payerIp = payerIp;
    }

    public void setPayerAccount(String payerAccount) {
        this.payerAccount = payerAccount;
    }

    public void setPayerBank(String payerBank) {
        this.payerBank = payerBank;
    }

    /**
     * The payee fields mirror the payer fields one for one, and each is stored on its own.
     */
    public void setPayeeId(String payeeId) {
        this.payeeId = payeeId;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public void setPayeeMsg(String payeeMsg) {
        this.payeeMsg = payeeMsg;
    }

    public void setPayeeIp(String payeeIp) {
        this.payeeIp = payeeIp;
    }

    public void setPayeeAccount(String payeeAccount) {
        this.payeeAccount = payeeAccount;
    }

    public void setPayeeBank(String payeeBank) {
        this.payeeBank = payeeBank;
    }

    /**
     * Last setter. Like the rest it returns void, so calls cannot be chained.
     */
    public void setOpenid(String openid) {
        this.openid = openid;
    }

    /**
     * Two payments are equal when the other object is a Payment, its canEqual accepts this one,
     * and all 33 fields match pairwise, with two nulls counting as a match. State declared in
     * BaseEntity is not compared by this method.
     */
    @Override
    public boolean equals(final Object o) {
        // When both sides are the same reference the method returns true before any field is read.
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false without a separate null
        // check.
        if (!(o instanceof Payment)) return false;
        final Payment other = (Payment) o;
        // Asking the other side's canEqual keeps equals symmetric. A subclass that overrides
        // canEqual to accept only its own type will refuse a plain Payment in both directions.
        if (!other.canEqual(this)) return false;
        // Fields are read through the getters, so a subclass that overrides a getter changes what
        // is compared here.
        final Object this$sn = this.getSn();
        final Object other$sn = other.getSn();
        // Every field uses the same pattern: if this side is null the other must be null too, and
        // otherwise the value's own equals decides. The first mismatch returns false, and later
        // fields are not read.
        if (this$sn == null ? other$sn != null : !this$sn.equals(other$sn)) return false;
        final Object this$externalTradeNo = this.getExternalTradeNo();
        final Object other$externalTradeNo = other.getExternalTradeNo();
        if (this$externalTradeNo == null ? other$externalTradeNo != null : !this$externalTradeNo.equals(other$externalTradeNo))
            return false;
        final Object this$money = this.getMoney();
        final Object other$money = other.getMoney();
        // BigDecimal.equals compares both value and scale. So money of 1.0 against 1.00 makes two
        // payments unequal, even though compareTo would treat the amounts as the same.
        if (this$money == null ? other$money != null : !this$money.equals(other$money)) return false;
        final Object this$internalFee = this.getInternalFee();
        final Object other$internalFee = other.getInternalFee();
        if (this$internalFee == null ? other$internalFee != null : !this$internalFee.equals(other$internalFee))
            return false;
        final Object this$externalFee = this.getExternalFee();
        final Object other$externalFee = other.getExternalFee();
        if (this$externalFee == null ? other$externalFee != null : !this$externalFee.equals(other$externalFee))
            return false;
        final Object this$currency = this.getCurrency();
        final Object other$currency = other.getCurrency();
        if (this$currency == null ? other$currency != null : !this$currency.equals(other$currency)) return false;
        final Object this$payWay = this.getPayWay();
        final Object other$payWay = other.getPayWay();
        if (this$payWay == null ? other$payWay != null : !this$payWay.equals(other$payWay)) return false;
        final Object this$payBridge = this.getPayBridge();
        final Object other$payBridge = other.getPayBridge();
        if (this$payBridge == null ? other$payBridge != null : !this$payBridge.equals(other$payBridge)) return false;
        final Object this$paymentType = this.getPaymentType();
        final Object other$paymentType = other.getPaymentType();
        if (this$paymentType == null ? other$paymentType != null : !this$paymentType.equals(other$paymentType))
            return false;
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        // Enum equality is by identity, so status and paymentType match only when they hold the
        // very same constant.
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        final Object this$description = this.getDescription();
        final Object other$description = other.getDescription();
        if (this$description == null ? other$description != null : !this$description.equals(other$description))
            return false;
        final Object this$relatedSubject = this.getRelatedSubject();
        final Object other$relatedSubject = other.getRelatedSubject();
        if (this$relatedSubject == null ? other$relatedSubject != null : !this$relatedSubject.equals(other$relatedSubject))
            return false;
        final Object this$relatedUrl = this.getRelatedUrl();
        final Object other$relatedUrl = other.getRelatedUrl();
        if (this$relatedUrl == null ? other$relatedUrl != null : !this$relatedUrl.equals(other$relatedUrl))
            return false;
        final Object this$returnUrl = this.getReturnUrl();
        final Object other$returnUrl = other.getReturnUrl();
        if (this$returnUrl == null ? other$returnUrl != null : !this$returnUrl.equals(other$returnUrl)) return false;
        final Object this$notifyUrl = this.getNotifyUrl();
        final Object other$notifyUrl = other.getNotifyUrl();
        if (this$notifyUrl == null ? other$notifyUrl != null : !this$notifyUrl.equals(other$notifyUrl)) return false;
        final Object this$operatorId = this.getOperatorId();
        final Object other$operatorId = other.getOperatorId();
        if (this$operatorId == null ? other$operatorId != null : !this$operatorId.equals(other$operatorId))
            return false;
        final Object this$operatorName = this.getOperatorName();
        final Object other$operatorName = other.getOperatorName();
        if (this$operatorName == null ? other$operatorName != null : !this$operatorName.equals(other$operatorName))
            return false;
        final Object this$operatorIp = this.getOperatorIp();
        final Object other$operatorIp = other.getOperatorIp();
        if (this$operatorIp == null ? other$operatorIp != null : !this$operatorIp.equals(other$operatorIp))
            return false;
        final Object this$accountId = this.getAccountId();
        final Object other$accountId = other.getAccountId();
        if (this$accountId == null ? other$accountId != null : !this$accountId.equals(other$accountId)) return false;
        final Object this$accountName = this.getAccountName();
        final Object other$accountName = other.getAccountName();
        if (this$accountName == null ? other$accountName != null : !this$accountName.equals(other$accountName))
            return false;
        final Object this$payerId = this.getPayerId();
        final Object other$payerId = other.getPayerId();
        if (this$payerId == null ? other$payerId != null : !this$payerId.equals(other$payerId)) return false;
        final Object this$payerName = this.getPayerName();
        final Object other$payerName = other.getPayerName();
        if (this$payerName == null ? other$payerName != null : !this$payerName.equals(other$payerName)) return false;
        final Object this$payerMsg = this.getPayerMsg();
        final Object other$payerMsg = other.getPayerMsg();
        if (this$payerMsg == null ? other$payerMsg != null : !this$payerMsg.equals(other$payerMsg)) return false;
        final Object this$payerIp = this.getPayerIp();
        final Object other$payerIp = other.getPayerIp();
        if (this$payerIp == null ? other$payerIp != null : !this$payerIp.equals(other$payerIp)) return false;
        final Object this$payerAccount = this.getPayerAccount();
        final Object other$payerAccount = other.getPayerAccount();
        if (this$payerAccount == null ? other$payerAccount != null : !this$payerAccount.equals(other$payerAccount))
            return false;
        final Object this$payerBank = this.getPayerBank();
        final Object other$payerBank = other.getPayerBank();
        if (this$payerBank == null ? other$payerBank != null : !this$payerBank.equals(other$payerBank)) return false;
        final Object this$payeeId = this.getPayeeId();
        final Object other$payeeId = other.getPayeeId();
        if (this$payeeId == null ? other$payeeId != null : !this$payeeId.equals(other$payeeId)) return false;
        final Object this$payeeName = this.getPayeeName();
        final Object other$payeeName = other.getPayeeName();
        if (this$payeeName == null ? other$payeeName != null : !this$payeeName.equals(other$payeeName)) return false;
        final Object this$payeeMsg = this.getPayeeMsg();
        final Object other$payeeMsg = other.getPayeeMsg();
        if (this$payeeMsg == null ? other$payeeMsg != null : !this$payeeMsg.equals(other$payeeMsg)) return false;
        final Object this$payeeIp = this.getPayeeIp();
        final Object other$payeeIp = other.getPayeeIp();
        if (this$payeeIp == null ? other$payeeIp != null : !this$payeeIp.equals(other$payeeIp)) return false;
        final Object this$payeeAccount = this.getPayeeAccount();
        final Object other$payeeAccount = other.getPayeeAccount();
        if (this$payeeAccount == null ? other$payeeAccount != null : !this$payeeAccount.equals(other$payeeAccount))
            return false;
        final Object this$payeeBank = this.getPayeeBank();
        final Object other$payeeBank = other.getPayeeBank();
        if (this$payeeBank == null ? other$payeeBank != null : !this$payeeBank.equals(other$payeeBank)) return false;
        final Object this$openid = this.getOpenid();
        final Object other$openid = other.getOpenid();
        if (this$openid == null ? other$openid != null : !this$openid.equals(other$openid)) return false;
        // Reached only after all 33 comparisons have passed.
        return true;
    }

    /**
     * Accepts any Payment, including subclasses. A subclass narrows equality by overriding this
     * method, and equals above calls it on the other object.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof Payment;
    }

    /**
     * Folds the same 33 fields, in the same order as equals, into one int, so payments that are
     * equal also have equal hashes.
     */
    @Override
    public int hashCode() {
        // Each step multiplies the running result by 59 and adds the next field's hash, or 43 for
        // null. Int arithmetic wraps silently on overflow, which is harmless for a hash.
        final int PRIME = 59;
        int result = 1;
        final Object $sn = this.getSn();
        // With every field null: after sn the result is 1*59+43 = 102, after externalTradeNo it is
        // 102*59+43 = 6061, and the same step repeats for the remaining fields.
        result = result * PRIME + ($sn == null ? 43 : $sn.hashCode());
        final Object $externalTradeNo = this.getExternalTradeNo();
        result = result * PRIME + ($externalTradeNo == null ? 43 : $externalTradeNo.hashCode());
        final Object $money = this.getMoney();
        // BigDecimal's hash depends on scale as well as value, in line with equals, so 1.0 and
        // 1.00 usually hash differently.
        result = result * PRIME + ($money == null ? 43 : $money.hashCode());
        final Object $internalFee = this.getInternalFee();
        result = result * PRIME + ($internalFee == null ? 43 : $internalFee.hashCode());
        final Object $externalFee = this.getExternalFee();
        result = result * PRIME + ($externalFee == null ? 43 : $externalFee.hashCode());
        final Object $currency = this.getCurrency();
        result = result * PRIME + ($currency == null ? 43 : $currency.hashCode());
        final Object $payWay = this.getPayWay();
        result = result * PRIME + ($payWay == null ? 43 : $payWay.hashCode());
        final Object $payBridge = this.getPayBridge();
        result = result * PRIME + ($payBridge == null ? 43 : $payBridge.hashCode());
        final Object $paymentType = this.getPaymentType();
        // Enum hash codes come from object identity, so the result of this method for a given
        // payment can differ between JVM runs and should not be stored or sent elsewhere.
        result = result * PRIME + ($paymentType == null ? 43 : $paymentType.hashCode());
        final Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        final Object $description = this.getDescription();
        result = result * PRIME + ($description == null ? 43 : $description.hashCode());
        final Object $relatedSubject = this.getRelatedSubject();
        result = result * PRIME + ($relatedSubject == null ? 43 : $relatedSubject.hashCode());
        final Object $relatedUrl = this.getRelatedUrl();
        result = result * PRIME + ($relatedUrl == null ? 43 : $relatedUrl.hashCode());
        final Object $returnUrl = this.getReturnUrl();
        result = result * PRIME + ($returnUrl == null ? 43 : $returnUrl.hashCode());
        final Object $notifyUrl = this.getNotifyUrl();
        result = result * PRIME + ($notifyUrl == null ? 43 : $notifyUrl.hashCode());
        final Object $operatorId = this.getOperatorId();
        result = result * PRIME + ($operatorId == null ? 43 : $operatorId.hashCode());
        final Object $operatorName = this.getOperatorName();
        result = result * PRIME + ($operatorName == null ? 43 : $operatorName.hashCode());
        final Object $operatorIp = this.getOperatorIp();
        result = result * PRIME + ($operatorIp == null ? 43 : $operatorIp.hashCode());
        final Object $accountId = this.getAccountId();
        result = result * PRIME + ($accountId == null ? 43 : $accountId.hashCode());
        final Object $accountName = this.getAccountName();
        result = result * PRIME + ($accountName == null ? 43 : $accountName.hashCode());
        final Object $payerId = this.getPayerId();
        result = result * PRIME + ($payerId == null ? 43 : $payerId.hashCode());
        final Object $payerName = this.getPayerName();
        result = result * PRIME + ($payerName == null ? 43 : $payerName.hashCode());
        final Object $payerMsg = this.getPayerMsg();
        result = result * PRIME + ($payerMsg == null ? 43 : $payerMsg.hashCode());
        final Object $payerIp = this.getPayerIp();
        result = result * PRIME + ($payerIp == null ? 43 : $payerIp.hashCode());
        final Object $payerAccount = this.getPayerAccount();
        result = result * PRIME + ($payerAccount == null ? 43 : $payerAccount.hashCode());
        final Object $payerBank = this.getPayerBank();
        result = result * PRIME + ($payerBank == null ? 43 : $payerBank.hashCode());
        final Object $payeeId = this.getPayeeId();
        result = result * PRIME + ($payeeId == null ? 43 : $payeeId.hashCode());
        final Object $payeeName = this.getPayeeName();
        result = result * PRIME + ($payeeName == null ? 43 : $payeeName.hashCode());
        final Object $payeeMsg = this.getPayeeMsg();
        result = result * PRIME + ($payeeMsg == null ? 43 : $payeeMsg.hashCode());
        final Object $payeeIp = this.getPayeeIp();
        result = result * PRIME + ($payeeIp == null ? 43 : $payeeIp.hashCode());
        final Object $payeeAccount = this.getPayeeAccount();
        result = result * PRIME + ($payeeAccount == null ? 43 : $payeeAccount.hashCode());
        final Object $payeeBank = this.getPayeeBank();
        result = result * PRIME + ($payeeBank == null ? 43 : $payeeBank.hashCode());
        final Object $openid = this.getOpenid();
        // openid is folded in last. A new field must be added both here and in equals, at matching
        // points, to keep the two consistent.
        result = result * PRIME + ($openid == null ? 43 : $openid.hashCode());
        return result;
    }

    /**
     * Builds "Payment(sn=..., externalTradeNo=..., ...)" with the fields in declaration order.
     * Null fields print as the word null, BigDecimal prints through its toString with scale kept,
     * and Currency prints its code.
     */
    @Override
    public String toString() {
        // Each value comes through its getter, so a subclass that overrides a getter changes what
        // is printed. The output includes payer and payee names, accounts and IPs exactly as
        // stored.
        return "Payment(sn=" + this.getSn() + ", externalTradeNo=" + this.getExternalTradeNo() + ", money=" + this.getMoney() + ", internalFee=" + this.getInternalFee() + ", externalFee=" + this.getExternalFee() + ", currency=" + this.getCurrency() + ", payWay=" + this.getPayWay() + ", payBridge=" + this.getPayBridge() + ", paymentType=" + this.getPaymentType() + ", status=" + this.getStatus() + ", description=" + this.getDescription() + ", relatedSubject=" + this.getRelatedSubject() + ", relatedUrl=" + this.getRelatedUrl() + ", returnUrl=" + this.getReturnUrl() + ", notifyUrl=" + this.getNotifyUrl() + ", operatorId=" + this.getOperatorId() + ", operatorName=" + this.getOperatorName() + ", operatorIp=" + this.getOperatorIp() + ", accountId=" + this.getAccountId() + ", accountName=" + this.getAccountName() + ", payerId=" + this.getPayerId() + ", payerName=" + this.getPayerName() + ", payerMsg=" + this.getPayerMsg() + ", payerIp=" + this.getPayerIp() + ", payerAccount=" + this.getPayerAccount() + ", payerBank=" + this.getPayerBank() + ", payeeId=" + this.getPayeeId() + ", payeeName=" + this.getPayeeName() + ", payeeMsg=" + this.getPayeeMsg() + ", payeeIp=" + this.getPayeeIp() + ", payeeAccount=" + this.getPayeeAccount() + ", payeeBank=" + this.getPayeeBank() + ", openid=" + this.getOpenid() + ")";
    }
}
