/*
 * Four message categories, each holding the Chinese label used as its tab title.
 */
package com.quavetia.app.transfer.page.sms;

public enum SmsCategory {
    outbox("发件箱"), inboxOther("收件箱"), inboxValidate("验证码"), inboxRubbish("垃圾短信");
    public final String desc;
    SmsCategory(String s) {
        desc = s;
    }
}
