package com.quavetia.app.base.errors.wx;

/**
 * A third-party sign-in refused by the server, with its result code and message.
 */
public class WxLoginException extends RuntimeException {
    public final int code;
    public final String msg;

    public WxLoginException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }
}
