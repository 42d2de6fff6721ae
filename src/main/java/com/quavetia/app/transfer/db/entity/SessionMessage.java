/*
 * Plain entity for one message of a session, linked to its Session by sessionId and sent to the
 * peer inside a MessagePack. Type and state are enums, and local starts as true, so a message
 * counts as local unless setLocal changes it.
 */
package com.quavetia.app.transfer.db.entity;

import com.quavetia.app.transfer.enums.MessageState;
import com.quavetia.app.transfer.enums.MessageType;

public class SessionMessage {

    private Long nonSenseId;
    private String sessionId;
    private long timeFirstSend;
    private long timeReceived;
    private MessageType type;
    private MessageState state;
    /**
     * Every new instance starts with true; only setLocal changes it.
     */
    private boolean local = true;
    private String simpleData;

    /**
     * getLocal and isLocal both return this same field, so either accessor gives the same answer.
     */
    public boolean getLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public Long getNonSenseId() {
        return nonSenseId;
    }

    public void setNonSenseId(Long nonSenseId) {
        this.nonSenseId = nonSenseId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getTimeFirstSend() {
        return timeFirstSend;
    }

    public void setTimeFirstSend(long timeFirstSend) {
        this.timeFirstSend = timeFirstSend;
    }

    public long getTimeReceived() {
        return timeReceived;
    }

    public void setTimeReceived(long timeReceived) {
        this.timeReceived = timeReceived;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public MessageState getState() {
        return state;
    }

    public void setState(MessageState state) {
        this.state = state;
    }

    public boolean isLocal() {
        return local;
    }

    public String getSimpleData() {
        return simpleData;
    }

    public void setSimpleData(String simpleData) {
        this.simpleData = simpleData;
    }

}
