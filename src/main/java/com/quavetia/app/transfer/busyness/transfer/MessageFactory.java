/*
 * Turns a JSON string into a TransferMessage subclass chosen by its "type" field; invalid JSON, a
 * non-object, a missing field or an unknown type all yield null rather than an exception.
 */
package com.quavetia.app.transfer.busyness.transfer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavetia.app.transfer.busyness.transfer.bo.MessageContacts;
import com.quavetia.app.transfer.busyness.transfer.bo.MessageText;
import com.quavetia.app.transfer.busyness.transfer.bo.TransferMessage;
import com.quavetia.app.transfer.enums.MessageType;

public class MessageFactory {

    public static TransferMessage parse(String data) {
        try {
            JsonObject object = JsonParser.parseString(data).getAsJsonObject();
            String type = object.get("type").getAsString();
            // valueOf needs the exact constant name, so "text" maps to MessageType.text, while
            // "Text" throws and ends in null.
            MessageType messageType = MessageType.valueOf(type);
            return parseSpecType(object, messageType);
        } catch (Exception ignore) {
        }
        return null;
    }

    public static TransferMessage parseSpecType(JsonObject object, MessageType type) {
        if (MessageType.text.equals(type)) {
            return new Gson().fromJson(object, MessageText.class);
        }
        if (MessageType.contact.equals(type)) {
            return new Gson().fromJson(object, MessageContacts.class);
        }
        // Types other than text and contact have no mapping here and give null.
        return null;
    }
}
