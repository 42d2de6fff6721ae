package com.quavetia.app.transfer.bo.contact;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.quavetia.app.transfer.enums.ContactDataType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * 联系人的一条属性数据（电话、邮箱、公司、地址等），对应 ContactsContract.Data 的一行
 */
@Getter
public class ContactData {

  /**
   * parse() reads by position: raw contact id, mimetype, then data1..data15.
   */
  public final static String[] projections = new String[]{
      ContactsContract.Data.RAW_CONTACT_ID,
      ContactsContract.Data.MIMETYPE,
      "data1", "data2", "data3", "data4", "data5",
      "data6", "data7", "data8", "data9", "data10",
      "data11", "data12", "data13", "data14", "data15"
  };

  private long rawContactId;
  private ContactDataType type;
  /**
   * Column name to value; null columns are left out.
   */
  private Map<String, TypedValue> data = new HashMap<>();

  /**
   * Returns null for a mimetype this app does not know.
   */
  public static ContactData parse(Cursor c) {
    ContactDataType type = ContactDataType.from(c.getString(1));
    if (type == null) {
      return null;
    }
    ContactData contactData = new ContactData();
    contactData.rawContactId = c.getLong(0);
    contactData.type = type;
    for (int i = 2; i < projections.length; i++) {
      int valueType = c.getType(i);
      Object value;
      switch (valueType) {
        case Cursor.FIELD_TYPE_INTEGER:
          value = c.getLong(i);
          break;
        case Cursor.FIELD_TYPE_FLOAT:
          value = c.getDouble(i);
          break;
        case Cursor.FIELD_TYPE_STRING:
          value = c.getString(i);
          break;
        case Cursor.FIELD_TYPE_BLOB:
          value = c.getBlob(i);
          break;
        default:
          value = null;
      }
      if (value != null) {
        contactData.data.put(projections[i], new TypedValue<>(valueType, value));
      }
    }
    return contactData;
  }

  /**
   * Never null: a missing column reads as FIELD_TYPE_NULL with a null value.
   */
  public TypedValue getData(String column) {
    TypedValue value = data == null ? null : data.get(column);
    return value == null ? new TypedValue<>(Cursor.FIELD_TYPE_NULL, null) : value;
  }

  /**
   * The value of a column with its Java type restored; after a Gson round trip numbers are
   * Double and blobs are lists of numbers.
   */
  public Object getValue(String column) {
    TypedValue typedValue = getData(column);
    Object value = typedValue.value;
    if (value == null) {
      return null;
    }
    switch (typedValue.type) {
      case Cursor.FIELD_TYPE_INTEGER:
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(String.valueOf(value));
      case Cursor.FIELD_TYPE_FLOAT:
        return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(String.valueOf(value));
      case Cursor.FIELD_TYPE_BLOB:
        if (value instanceof List) {
          List<?> list = (List<?>) value;
          byte[] bytes = new byte[list.size()];
          for (int i = 0; i < bytes.length; i++) {
            bytes[i] = ((Number) list.get(i)).byteValue();
          }
          return bytes;
        }
        return value;
      default:
        return String.valueOf(value);
    }
  }

  /**
   * "company title", or null when both are empty.
   */
  public String asOrganization() {
    Object company = getData(ContactsContract.CommonDataKinds.Organization.COMPANY).value;
    Object title = getData(ContactsContract.CommonDataKinds.Organization.TITLE).value;
    StringBuilder sb = new StringBuilder();
    if (company != null && !TextUtils.isEmpty(String.valueOf(company))) {
      sb.append(company);
    }
    if (title != null && !TextUtils.isEmpty(String.valueOf(title))) {
      if (sb.length() > 0) sb.append(' ');
      sb.append(title);
    }
    return sb.length() == 0 ? null : sb.toString();
  }

  /**
   * The formatted address, or null when empty.
   */
  public String asPostal() {
    Object address = getData(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS).value;
    if (address == null || TextUtils.isEmpty(String.valueOf(address))) {
      return null;
    }
    return String.valueOf(address);
  }

  /**
   * Insert of this row into the raw contact created by operation 0 of the same batch.
   */
  public ContentProviderOperation.Builder insertBuilder() {
    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
    return withValues(builder);
  }

  /**
   * Insert of this row into an existing raw contact.
   */
  public ContentProviderOperation.Builder insertBuilder(long rawContactId) {
    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
        .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
    return withValues(builder);
  }

  private ContentProviderOperation.Builder withValues(ContentProviderOperation.Builder builder) {
    builder.withValue(ContactsContract.Data.MIMETYPE, type.typeString);
    for (int i = 2; i < projections.length; i++) {
      Object value = getValue(projections[i]);
      if (value != null) {
        builder.withValue(projections[i], value);
      }
    }
    return builder;
  }
}
