/*
 * Lists the stages of an order. Each stage has a description plus flags saying whether it is final
 * and whether the item counts as sold.
 */
package com.quavetia.app.base.bo;

public enum OrderState {
    // 初始化
    init(false,"初始化"),
    // 支付中
    paying(false,"支付中"),
    // 出单中
    shipping(false,"出单中"),
    // 快递中
    delivering(false,"快递中"),

    completeCancelPay(true,"取消支付"),
    completeCancelShipment(true,"取消出库"),
    completeCancelDelivery(true,"取消寄件"),
    completeTimeout(true,"超时"),
    complete(true,"完成",true)
    ;

    // 是否是最终状态
    public final boolean isFinalState;
    // 是否已售
    public final boolean isSold;

    public final String desc;

    /**
     * Defaults isSold to false, so complete, the only constant built with the three-argument form,
     * is the only sold state.
     */
    OrderState(boolean isFinalState, String desc) {
        this(isFinalState, desc, false);
    }

    OrderState(boolean isFinalState, String desc, boolean isSold) {
        this.isFinalState = isFinalState;
        this.isSold = isSold;
        this.desc = desc;
    }

}
