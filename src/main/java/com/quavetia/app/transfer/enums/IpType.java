package com.quavetia.app.transfer.enums;

/**
 * IP 类型
 */
public enum IpType {
    /**
     * IP address family.
     */
    ipV4,ipV6
}
