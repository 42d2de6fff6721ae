/*
 * Raises a connection failure that keeps its cause and builds its message from the lists of
 * endpoints tried on each side.
 */
package com.quavetia.app.transfer.errors;

import android.text.TextUtils;

import java.util.List;

public class ConnectFail extends Exception {

    public ConnectFail(Throwable cause, String msg) {
        super(msg,cause);
    }

    public static ConnectFail gen(Throwable cause, List<String> from, List<String> to){
        // Each list is joined with '|' inside brackets, so from [a, b] and to [c] give the message
        // "[a|b]=>[c]".
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(TextUtils.join("|",from));
        sb.append(']').append("=>");
        sb.append('[').append(TextUtils.join("|",to));
        sb.append(']');

        return new ConnectFail(cause,sb.toString());
    }
}
