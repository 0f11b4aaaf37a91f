package com.yn.bbc.server.payment.api.dto;

/**
 * 支付状态；其取值由调用本库的支付服务定义，本库不引用任何取值
 */
public enum PaymentStatusEnum {
}
