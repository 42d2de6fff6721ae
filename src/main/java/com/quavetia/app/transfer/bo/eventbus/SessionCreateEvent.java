/*
 * Announces a created Session by posting it sticky on the default EventBus, where each later post
 * of this type replaces the stored event.
 */
package com.quavetia.app.transfer.bo.eventbus;

import com.quavetia.app.transfer.db.entity.Session;

import org.greenrobot.eventbus.EventBus;

public class SessionCreateEvent {
    public final Session session;

    public SessionCreateEvent(Session session) {
        this.session = session;
    }

    public static void notifySessionCreated(Session session){
        EventBus.getDefault().postSticky(new SessionCreateEvent(session));
    }
}
