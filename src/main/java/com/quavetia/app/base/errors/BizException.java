package com.quavetia.app.base.errors;

/**
 * A business failure whose message is meant for the user.
 */
public class BizException extends RuntimeException {
    public BizException(String message) {
        super(message);
    }
}
