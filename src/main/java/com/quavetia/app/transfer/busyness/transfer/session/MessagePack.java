/*
 * Pairs a stored SessionMessage with optional extra text as the body posted by
 * ISessionClient.sendMessage; the message is fixed at construction, while extra can be set later,
 * as pack does.
 */
package com.quavetia.app.transfer.busyness.transfer.session;

import com.quavetia.app.transfer.db.entity.SessionMessage;

public class MessagePack {

    public final SessionMessage message;

    public String extra; // extra data to send

    public MessagePack(SessionMessage message) {
        this.message = message;
    }

    public static MessagePack pack(SessionMessage message, String extra) {
        MessagePack pack = new MessagePack(message);
        pack.extra = extra;
        return pack;
    }

}
