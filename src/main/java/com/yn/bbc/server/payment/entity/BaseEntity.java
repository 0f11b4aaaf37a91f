/*
 * Mapped superclass that gives every entity a generated Long primary key; canEqual accepts an
 * instance of any BaseEntity subclass.
 */
package com.yn.bbc.server.payment.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * 实体基类，持有主键
 */
@MappedSuperclass
public abstract class BaseEntity {
    @Id
    @GeneratedValue
    private Long id;

    protected boolean canEqual(final Object other) {
        return other instanceof BaseEntity;
    }
}
