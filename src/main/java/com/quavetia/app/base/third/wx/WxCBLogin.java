/*
 * Pending WeChat login: a random key sent as the auth state, plus a SingleSubject that WXCenter
 * completes with the auth code or an error.
 */
package com.quavetia.app.base.third.wx;

import com.quavetia.app.base.errors.BizException;

import io.reactivex.subjects.SingleSubject;

import java.security.SecureRandom;

public class WxCBLogin {

    private static final SecureRandom RANDOM = new SecureRandom();

    public final String loginKey;
    public final SingleSubject<String> singleSrc;

    public WxCBLogin() {
        this.loginKey = "login-" + randomHex(16);
        singleSrc = SingleSubject.create();
    }

    /**
     * Each byte becomes two lowercase hex digits, so 16 bytes give a 32-character key after
     * "login-". Masking with 0xff stops sign extension, so byte -1 prints "ff" rather than
     * "ffffffff".
     */
    private static String randomHex(int byteCount) {
        byte[] bytes = new byte[byteCount];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(byteCount * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public void onAuth(String code) {
        singleSrc.onSuccess(code);
    }

    public void onAuthCancel(boolean disAgree) {
        if (disAgree) {
            singleSrc.onError(new BizException("已拒绝登录"));
        } else {
            singleSrc.onError(new BizException("已取消登录"));
        }
    }

    public void onAuthError(int errCode, String errMsg) {
        singleSrc.onError(new Exception(errMsg));
    }
}
