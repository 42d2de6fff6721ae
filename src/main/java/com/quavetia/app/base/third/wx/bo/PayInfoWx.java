package com.quavetia.app.base.third.wx.bo;

/**
 * WeChat pay parameters made by the server for one order, read by Gson from the pay token.
 */
public class PayInfoWx {
    private String prepayId;
    private String partnerId;
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    public String getPrepayId() {
        return prepayId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
