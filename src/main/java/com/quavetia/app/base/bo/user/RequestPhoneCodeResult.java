/*
 * Read-only result of a phone code request: whether the code was sent, an image token and code,
 * and an expiry value.
 */
package com.quavetia.app.base.bo.user;

public class RequestPhoneCodeResult {
    private boolean hasSend;
    private String imgToken;
    private String imgCode;
    private int expireIn;

    public boolean isHasSend() {
        return hasSend;
    }

    public String getImgToken() {
        return imgToken;
    }

    public String getImgCode() {
        return imgCode;
    }

    public int getExpireIn() {
        return expireIn;
    }
}
