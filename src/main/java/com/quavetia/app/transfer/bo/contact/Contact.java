package com.quavetia.app.transfer.bo.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.quavetia.app.transfer.enums.ContactDataType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;

/**
 * 联系人 由一个或多个 ContactRaw 组成
 */
@Getter
public class Contact {

  /**
   * parse() reads by position.
   */
  public final static String[] projections = new String[]{
      ContactsContract.Contacts._ID,
      ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
      ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
  };

  private long contactId;
  private String displayName;
  private String photoUri;
  private List<ContactRaw> rawContacts = new ArrayList<>();

  public static Contact parse(Cursor c) {
    Contact contact = new Contact();
    contact.contactId = c.getLong(0);
    contact.displayName = c.getString(1);
    contact.photoUri = c.getString(2);
    return contact;
  }

  public void appendContactRaw(ContactRaw raw) {
    rawContacts.add(raw);
  }

  public boolean isEmpty() {
    return rawContacts.isEmpty();
  }

  /**
   * Inserts every raw contact with its data as a new contact; one batch per raw contact.
   */
  public List<ContentProviderResult[]> buildInsertOps(ContentResolver contentResolver) throws OperationApplicationException, RemoteException {
    List<ContentProviderResult[]> results = new ArrayList<>();
    for (ContactRaw raw : rawContacts) {
      results.add(raw.insertRawContact(contentResolver));
    }
    return results;
  }

  /**
   * Compares this (received) contact with the device contacts of the same name. The data rows
   * that none of them has (same type and equal data1, photos skipped) go into the first raw
   * contact of the first match.
   */
  public MergeContact mergeExist(List<Contact> sameNameOnDevice) {
    MergeContact merge = new MergeContact();
    merge.name = displayName;
    Contact target = sameNameOnDevice.get(0);
    merge.photoUri = target.photoUri;
    merge.rawContactId = target.rawContacts.get(0).get_ID();

    Set<String> exist = new HashSet<>();
    for (Contact contact : sameNameOnDevice) {
      for (ContactRaw raw : contact.rawContacts) {
        for (ContactData data : raw.getData()) {
          exist.add(compareKey(data));
        }
      }
    }
    for (ContactRaw raw : rawContacts) {
      for (ContactData data : raw.getData()) {
        if (ContactDataType.Photo.equals(data.getType())) {
          continue;
        }
        // add() is false when the device (or an earlier received row) already has it
        if (exist.add(compareKey(data))) {
          merge.dataNew.add(data);
        }
      }
    }
    return merge;
  }

  /**
   * Type plus data1; strings ignore spaces, '-' and "+86" as TypedValue.equals does, and numbers
   * are compared by value whatever Java type Gson gave them.
   */
  private static String compareKey(ContactData data) {
    TypedValue data1 = data.getData("data1");
    Object value = data.getValue("data1");
    String text = String.valueOf(value);
    if (data1.type == Cursor.FIELD_TYPE_STRING) {
      text = text.replaceAll(" ", "").replaceAll("-", "").replaceAll("\\+86", "");
    }
    return data.getType() + "/" + data1.type + "/" + text;
  }

  /**
   * The rows a received contact adds to an existing device contact.
   */
  public static class MergeContact {
    public String name;
    public String photoUri;
    /**
     * The device raw contact the new rows go into.
     */
    public long rawContactId;
    public List<ContactData> dataNew = new ArrayList<>();

    public boolean hasNewData() {
      return !dataNew.isEmpty();
    }

    public ContentProviderResult[] buildInsertOps(ContentResolver contentResolver) throws OperationApplicationException, RemoteException {
      ArrayList<ContentProviderOperation> ops = new ArrayList<>();
      for (ContactData data : dataNew) {
        ops.add(data.insertBuilder(rawContactId).build());
      }
      return contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
    }
  }
}
