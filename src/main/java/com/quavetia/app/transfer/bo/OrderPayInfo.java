/*
 * Tracks one payment order on the client: the fixed details of the order plus its changing payment
 * state and whether it has been authorized.
 */
package com.quavetia.app.transfer.bo;

import com.quavetia.app.base.bo.product.AppProduct;
import com.quavetia.app.base.enums.CashPayType;
import com.quavetia.app.transfer.enums.AuthType;
import com.quavetia.app.transfer.enums.ClientPayState;

//支付信息
public class OrderPayInfo {

    private long startTime;
    private final long orderId;
    private final String payToken;
    private final AuthType authType;
    private final AppProduct product;
    private final CashPayType payType;
    private final String androidId;

    private ClientPayState payState = ClientPayState.paying;
    private boolean authorized = false;

    /**
     * Auth type, product and pay type are copied from the start info, so later orders built from
     * the same OrderStartInfo carry the same choices.
     */
    public OrderPayInfo(OrderStartInfo startInfo, long orderId, String payToken, String androidId) {
        this.orderId = orderId;
        this.payToken = payToken;

        authType = startInfo.getAuthType();
        product = startInfo.getProduct();
        payType = startInfo.getPayType();

        this.androidId = androidId;

    }

    /**
     * Stays 0 until setStartTime is called, since the constructor does not set it.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getPayToken() {
        return payToken;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public AppProduct getProduct() {
        return product;
    }

    public CashPayType getPayType() {
        return payType;
    }

    /**
     * A new order starts in the paying state and unauthorized; these two setters are the only
     * parts of the object that change after construction.
     */
    public void setPayState(ClientPayState payState) {
        this.payState = payState;
    }

    public ClientPayState getPayState() {
        return this.payState;
    }

    public String getAndroidId() {
        return androidId;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

}
