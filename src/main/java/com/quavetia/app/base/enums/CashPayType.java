package com.quavetia.app.base.enums;

/**
 * Cash payment channel; desc is the text shown to the user. The constant's name is what the
 * server receives, so toString stays the default.
 */
public enum CashPayType {
     wx("微信支付")
    ,aliPay("支付宝")
    ;

    public final String desc;

    CashPayType(String desc) {
        this.desc = desc;
    }
}
