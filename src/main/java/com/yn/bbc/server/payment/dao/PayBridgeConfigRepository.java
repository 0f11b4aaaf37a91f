/*
 * Spring Data JPA repository of PayBridgeConfig rows; the derived findByBridgeName queries the
 * bridgeName column and gives null when no row has that name.
 */
package com.yn.bbc.server.payment.dao;

import com.yn.bbc.server.payment.entity.PayBridgeConfig;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * 支付桥接类配置的存取
 */
public interface PayBridgeConfigRepository extends JpaRepository<PayBridgeConfig, Long> {

    PayBridgeConfig findByBridgeName(String bridgeName);
}
