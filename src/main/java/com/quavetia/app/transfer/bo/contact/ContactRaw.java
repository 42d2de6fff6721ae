/*
 * Holds one raw contact row read from the Android contacts provider, together with the data rows
 * attached to it, and can write the raw contact back as a single batch. parse fills the name and
 * account fields from a cursor row. appendData collects ContactData entries, and sortData orders
 * them by type. insertRawContact queues one raw-contact insert followed by one insert per data
 * entry, then applies them all in one applyBatch call.
 */
package com.quavetia.app.transfer.bo.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.Data;
import lombok.Getter;

/**
 * 联系人的基础数据 包括联系人名称和联系人属性
 */
@Data
public class ContactRaw {

  /**
   * The order of this array fixes the column indexes that parse reads, so a cursor given to parse
   * must come from a query using this exact projection. For example, CONTACT_ID is read from
   * column 1.
   */
  public final static String[] projections = new String[]{
      ContactsContract.RawContacts._ID,
      ContactsContract.RawContacts.CONTACT_ID,
      ContactsContract.RawContacts.ACCOUNT_TYPE,
      ContactsContract.RawContacts.ACCOUNT_NAME,
      ContactsContract.RawContacts.SOURCE_ID,
      ContactsContract.RawContacts.DISPLAY_NAME_SOURCE,
      ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY,
      ContactsContract.RawContacts.DISPLAY_NAME_ALTERNATIVE,
      ContactsContract.RawContacts.PHONETIC_NAME_STYLE,
      ContactsContract.RawContacts.PHONETIC_NAME,
      ContactsContract.RawContacts.DELETED,
      ContactsContract.RawContacts.RAW_CONTACT_IS_USER_PROFILE
  };

  /**
   * A list copy of projections, so that indexOf can turn a column name into its cursor index.
   */
  private final static List<String> sortColumns = new ArrayList<String>(Arrays.asList(projections));

  private long _ID;
  private long CONTACT_ID;
  private String ACCOUNT_TYPE;
  private String ACCOUNT_NAME;
  private String SOURCE_ID;
  private String DISPLAY_NAME_SOURCE;
  private String DISPLAY_NAME_PRIMARY;
  private String DISPLAY_NAME_ALTERNATIVE;
  private String PHONETIC_NAME_STYLE;
  private String PHONETIC_NAME;
  private int RAW_CONTACT_IS_USER_PROFILE;
  private int DELETED;
  @Getter
  private final List<ContactData> data = new ArrayList<ContactData>();

  /**
   * Reads the row the cursor currently points at and never moves the cursor, so the caller must
   * position it first. The returned object starts with an empty data list.
   */
  public static ContactRaw parse(Cursor c) {
    ContactRaw contactRaw = new ContactRaw();
    contactRaw._ID = c.getLong(sortColumns.indexOf(ContactsContract.RawContacts._ID));
    contactRaw.CONTACT_ID = c.getLong(sortColumns.indexOf(ContactsContract.RawContacts.CONTACT_ID));
    contactRaw.ACCOUNT_TYPE = c.getString(sortColumns.indexOf(ContactsContract.RawContacts.ACCOUNT_TYPE));
    contactRaw.ACCOUNT_NAME = c.getString(sortColumns.indexOf(ContactsContract.RawContacts.ACCOUNT_NAME));
    contactRaw.SOURCE_ID = c.getString(sortColumns.indexOf(ContactsContract.RawContacts.SOURCE_ID));
    contactRaw.DISPLAY_NAME_SOURCE = c.getString(sortColumns.indexOf(ContactsContract.RawContacts.DISPLAY_NAME_SOURCE));
    contactRaw.DISPLAY_NAME_PRIMARY = c.getString(sortColumns.indexOf(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY));
    contactRaw.DISPLAY_NAME_ALTERNATIVE = c.getString(sortColumns.indexOf(ContactsContract.RawContacts.DISPLAY_NAME_ALTERNATIVE));
    contactRaw.PHONETIC_NAME_STYLE = c.getString(sortColumns.indexOf(ContactsContract.RawContacts.PHONETIC_NAME_STYLE));
    contactRaw.PHONETIC_NAME = c.getString(sortColumns.indexOf(ContactsContract.RawContacts.PHONETIC_NAME));
    contactRaw.DELETED = c.getInt(sortColumns.indexOf(ContactsContract.RawContacts.DELETED));
    contactRaw.RAW_CONTACT_IS_USER_PROFILE = c.getInt(sortColumns.indexOf(ContactsContract.RawContacts.RAW_CONTACT_IS_USER_PROFILE));
    return contactRaw;
  }

  public void appendData(ContactData contactData) {
    data.add(contactData);
  }

  /**
   * Counts only attached data rows, so a contact with a name but no data rows is still empty.
   */
  public boolean isEmpty() {
    return data.size() == 0;
  }

  /**
   * The raw-contact insert is queued ahead of every data insert, so it is result 0 of the returned
   * array. Account type and name are not written.
   */
  public ContentProviderResult[] insertRawContact(ContentResolver contentResolver) throws OperationApplicationException, RemoteException {
    List<ContentProviderOperation> opsQueue = new ArrayList<ContentProviderOperation>();
    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
    // Null name fields are left out of the insert rather than written as null.
    if (DISPLAY_NAME_SOURCE != null) {
      builder.withValue(ContactsContract.RawContacts.DISPLAY_NAME_SOURCE, DISPLAY_NAME_SOURCE);
    }
    if (DISPLAY_NAME_PRIMARY != null) {
      builder.withValue(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, DISPLAY_NAME_PRIMARY);
    }
    if (DISPLAY_NAME_ALTERNATIVE != null) {
      builder.withValue(ContactsContract.RawContacts.DISPLAY_NAME_ALTERNATIVE, DISPLAY_NAME_ALTERNATIVE);
    }
    if (PHONETIC_NAME_STYLE != null) {
      builder.withValue(ContactsContract.RawContacts.PHONETIC_NAME_STYLE, PHONETIC_NAME_STYLE);
    }
    if (PHONETIC_NAME != null) {
      builder.withValue(ContactsContract.RawContacts.PHONETIC_NAME, PHONETIC_NAME);
    }
    opsQueue.add(builder.build());
    for (int i = 0; i < data.size(); i++) {
      ContentProviderOperation.Builder dataBuilder = data.get(i).insertBuilder();
      // Only the last data operation allows yielding. With three data rows, only the one at i = 2
      // gets the flag. With no data rows, no operation gets it.
      if (i + 1 >= data.size()) {
        dataBuilder.withYieldAllowed(true);
      }
      opsQueue.add(dataBuilder.build());
    }
    return contentResolver.applyBatch(ContactsContract.AUTHORITY, (ArrayList<ContentProviderOperation>) opsQueue);
  }

  /**
   * Sorts ascending by the ordinal of each entry's type. Collections.sort is stable, so entries of
   * the same type keep their append order.
   */
  public void sortData() {
    Collections.sort(data, (o1, o2) -> {
      int t1 = o1.getType().ordinal();
      int t2 = o2.getType().ordinal();
      return Integer.compare(t1, t2);
    });
  }
}
