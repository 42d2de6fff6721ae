/*
 * Ties each Android contact data MIME type string to an enum constant, with a static table that
 * resolves a string back to its constant.
 */
package com.quavetia.app.transfer.enums;

import java.util.HashMap;

public enum ContactDataType {
     Name ("vnd.android.cursor.item/name")
    ,NickName ("vnd.android.cursor.item/nickname")
    ,Phone ("vnd.android.cursor.item/phone_v2")
    ,Email ("vnd.android.cursor.item/email_v2")
    ,StructuredPostal ( "vnd.android.cursor.item/postal-address_v2")
    ,Im ( "vnd.android.cursor.item/im")
    ,Event ( "vnd.android.cursor.item/contact_event")
    ,Organization ( "vnd.android.cursor.item/organization")
    ,Photo ("vnd.android.cursor.item/photo")
    ,Relation("vnd.android.cursor.item/relation")
    ,Website ("vnd.android.cursor.item/website")
    ,Note ("vnd.android.cursor.item/note")
    ,Identity("vnd.android.cursor.item/identity")
    ,SipAddress("vnd.android.cursor.item/sip_address")
    ;

    public final String typeString;

    private static HashMap<String, ContactDataType> contactTypeMap;

    static {
        contactTypeMap = new HashMap<>();
        // The static block runs after every constant has been constructed, so the values() loop
        // sees all typeString values. A repeated string would let the later constant overwrite the
        // earlier one.
        for (ContactDataType type : ContactDataType.values()) {
            contactTypeMap.put(type.typeString, type);
        }
    }

    ContactDataType(String typeString) {
        this.typeString = typeString;
    }

    /**
     * The lookup needs an exact string match, and an unknown or null string returns null instead
     * of throwing.
     */
    public static ContactDataType from(String typeString){
        return contactTypeMap.get(typeString);
    }


}
