/*
 * Carries a received SessionMessage over the default EventBus; the private constructor means
 * events are only created through notifyReceiveEvent.
 */
package com.quavetia.app.transfer.bo.eventbus;

import com.quavetia.app.transfer.db.entity.SessionMessage;

import org.greenrobot.eventbus.EventBus;

public class ReceiveMessageEvent {

    public final SessionMessage message;

    private ReceiveMessageEvent(SessionMessage message) {
        this.message = message;
    }

    /**
     * A plain post reaches only subscribers registered right now; nothing is kept for later ones.
     */
    public static void notifyReceiveEvent(SessionMessage message){
        EventBus.getDefault().post(new ReceiveMessageEvent(message));
    }

}
