/*
 * Result of a purchase request: the order id plus the payment token needed to continue paying.
 */
package com.quavetia.app.base.bo;

public class BuyResponse{
    private long orderId;
    private String payToken;
    /**
     * The constructor never sets this, so a new instance reports false.
     */
    private boolean complete = false;

    public BuyResponse(long orderId, String payToken) {
        this.orderId = orderId;
        this.payToken = payToken;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getPayToken() {
        return payToken;
    }

    public boolean isComplete() {
        return complete;
    }

}
