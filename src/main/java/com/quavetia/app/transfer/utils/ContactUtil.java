/*
 * Builds the contact list by joining three provider tables: Contacts rows keyed by contact id,
 * non-deleted RawContacts rows keyed by raw id and optionally limited to one account type, and
 * Data rows attached to their raw contact. Raw contacts are then attached to their contact,
 * entries that report themselves empty are dropped at both levels, and the result is sorted by
 * display name with PinyinComparator. The default account type is cached in PreferStore under
 * "default_account_type"; when it is absent, it is found by inserting and then deleting a blank
 * raw contact.
 */
package com.quavetia.app.transfer.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.quavetia.app.transfer.bo.contact.Contact;
import com.quavetia.app.transfer.bo.contact.ContactData;
import com.quavetia.app.transfer.bo.contact.ContactRaw;
import com.quavetia.app.transfer.busyness.store.PreferStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ContactUtil {

    public static List<Contact> loadContactOfDefaultAccount(ContentResolver resolver) {
        // If the probe yields null, nothing is cached, so the probe runs again on the next call
        // and the load below covers every account.
        String type = PreferStore.get().getString("default_account_type", null);
        if (type == null) {
            type = getLocalAccountType(resolver);

            if (type != null) {
                PreferStore.get().setString("default_account_type", type);
            }
        }

        long start = System.currentTimeMillis();
        List<Contact> list = loadContacts(resolver, type);
        Log.d("ContactUtil", "parse " + list.size() + " items, cost: " + (System.currentTimeMillis() - start) + "ms");
        return list;
    }


    public static List<Contact> loadContacts(ContentResolver resolver, String account) {

        HashMap<Long, Contact> map = new HashMap<>();

        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, Contact.projections, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Contact contact = Contact.parse(cursor);
                // Each contact id is a HashMap key, so a repeated id keeps the last parsed row.
                map.put(contact.getContactId(), contact);
            }
            cursor.close();
        }

        List<ContactRaw> list = loadRawContacts(resolver, account);
        for (ContactRaw raw : list) {
            // Raw contacts whose contact id did not come back from the Contacts query are dropped.
            Contact contact = map.get(raw.getCONTACT_ID());
            if (contact != null) {
                contact.appendContactRaw(raw);
            }
        }

        List<Contact> items = new ArrayList<>();
        for (Contact value : map.values()) {
            if (!value.isEmpty()) {
                items.add(value);
            }
        }

        PinyinComparator comparator = new PinyinComparator();
        // Only the first character of each name is compared, and Collections.sort is stable, so
        // names with the same first-character key keep the arbitrary HashMap order.
        Collections.sort(items, (o1, o2) -> comparator.compare(o1.getDisplayName(), o2.getDisplayName()));

        return items;
    }


    public static List<ContactRaw> loadRawContacts(ContentResolver resolver, String account) {

        HashMap<Long, ContactRaw> map = new HashMap<>();

        Cursor cursor;
        // A null account means no selection, so raw contacts of every account type are read.
        if (account == null) {
            cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, ContactRaw.projections, null, null, null);
        } else {
            cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, ContactRaw.projections, "account_type=?", new String[]{account}, null);
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactRaw raw = ContactRaw.parse(cursor);
                // The provider marks rows for removal with a nonzero DELETED flag, and those rows
                // are skipped.
                if (raw.getDELETED() == 0) {
                    map.put(raw.get_ID(), raw);
                }
            }
            cursor.close();
        }


        // The whole Data table is read; rows that parse to null, or whose raw contact was filtered
        // out above, are ignored.
        cursor = resolver.query(ContactsContract.Data.CONTENT_URI, ContactData.projections, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactData data = ContactData.parse(cursor);
                if (data != null) {
                    ContactRaw raw = map.get(data.getRawContactId());
                    if (raw != null) {
                        raw.appendData(data);
                    }
                }
            }
            cursor.close();
        }

        List<ContactRaw> raws = new ArrayList<>();
        for (ContactRaw value : map.values()) {
            if (!value.isEmpty()) {
                value.sortData();
                raws.add(value);
            }
        }

        return raws;
    }

    public static String getLocalAccountType(ContentResolver resolver) {

        // insert an empty raw contact to find out which account type the system assigns by default
        Uri uri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        String accountType = null;
        if (uri != null) {
            Cursor cursor = resolver.query(uri, ContactRaw.projections, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ContactRaw raw = ContactRaw.parse(cursor);
                    accountType = raw.getACCOUNT_TYPE();
                }
                cursor.close();
            }

            int deleted = resolver.delete(uri, null, null);
            if (deleted != 1) {
                Log.d("ContactUtil", "delete test contact fail: " + deleted);
            }
        } else {
            Log.d("ContactUtil", "write test contact fail.");
        }
        return accountType;
    }
}
