/*
 * Mutable holder for a single string field named sec.
 */
package com.quavetia.app.base.bo.user;

public class SecretAccount {
    private String sec;

    public String getSec() {
        return sec;
    }

    public void setSec(String sec) {
        this.sec = sec;
    }
}
