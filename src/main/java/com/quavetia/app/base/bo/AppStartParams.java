/*
 * Carries start-up parameters: an id and name, a device-authentication product, an account VIP
 * product, a login validity time, and create and update timestamps. Getters here expose the time
 * fields and both products.
 */
package com.quavetia.app.base.bo;

import com.quavetia.app.base.bo.product.ProductDeviceAuth;
import com.quavetia.app.base.bo.product.ProductVip;

/**
 * 启动参数
 */
public class AppStartParams {
    /**
     * 数据ID标识
     */
    private long id;
    /**
     * 名称
     */
    private String name;
    /**
     * 设备认证商品
     */
    private ProductDeviceAuth prodDeviceAuth;
    /**
     * 账户VIP商品
     */
    private ProductVip prodAccountVip;
    /**
     * 登陆有效时间
     */
    private long loginValidTime;
    /**
     * 创建时间
     */
    private long createTime;
    /**
     * 更新时间
     */
    private long updateTime;

    public long getLoginValidTime() {
        return this.loginValidTime;
    }

    /**
     * Returned as held and may be null if never set.
     */
    public ProductDeviceAuth getProdDeviceAuth() {
        return this.prodDeviceAuth;
    }

    public ProductVip getProdAccountVip() {
        return this.prodAccountVip;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }
}
