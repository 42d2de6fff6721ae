package com.quavetia.app.base.errors.wx;

/**
 * The phone code could not be sent; msg is meant for the user.
 */
public class SendPhoneCodeFail extends RuntimeException {
    public final String msg;

    public SendPhoneCodeFail(String msg) {
        super(msg);
        this.msg = msg;
    }
}
