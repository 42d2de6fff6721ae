package com.quavetia.app.base.errors.wx;

/**
 * Sign-in with a phone code failed; msg is meant for the user.
 */
public class PhoneCodeError extends RuntimeException {
    public final String msg;

    public PhoneCodeError(String msg) {
        super(msg);
        this.msg = msg;
    }
}
