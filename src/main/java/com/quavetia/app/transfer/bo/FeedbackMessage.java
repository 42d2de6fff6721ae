package com.quavetia.app.transfer.bo;

import com.quavetia.app.transfer.enums.FeedbackType;

/**
 * Feedback sent to the server as the JSON body {type, contact, content}.
 */
public class FeedbackMessage {
    private FeedbackType type;
    private String contact;
    private String content;

    public void setType(FeedbackType type) {
        this.type = type;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
