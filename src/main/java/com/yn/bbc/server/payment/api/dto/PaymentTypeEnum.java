package com.yn.bbc.server.payment.api.dto;

/**
 * 交易类型；其取值由调用本库的支付服务定义，本库不引用任何取值
 */
public enum PaymentTypeEnum {
}
