package com.quavetia.app.transfer.bo.call;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.CallLog;

import lombok.Getter;
import lombok.Setter;

/**
 * 一条通话记录
 */
@Getter
@Setter
public class CallLogInfo {

  /**
   * parse() reads by position.
   */
  public static String[] projection = new String[]{
      CallLog.Calls.NUMBER,
      CallLog.Calls.CACHED_NAME,
      CallLog.Calls.DATE,
      CallLog.Calls.DURATION,
      CallLog.Calls.TYPE
  };

  private String number;
  /**
   * Empty or null when the number is not a contact.
   */
  private String name;
  private long date;
  private long duration;
  private int type;
  /**
   * The uri of the row once this record was saved on this device.
   */
  private String storeUri;

  public static CallLogInfo parse(Cursor c) {
    CallLogInfo info = new CallLogInfo();
    info.number = c.getString(0);
    info.name = c.getString(1);
    info.date = c.getLong(2);
    info.duration = c.getLong(3);
    info.type = c.getInt(4);
    return info;
  }

  public ContentProviderOperation insertOp() {
    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(CallLog.Calls.CONTENT_URI)
        .withValue(CallLog.Calls.NUMBER, number)
        .withValue(CallLog.Calls.DATE, date)
        .withValue(CallLog.Calls.DURATION, duration)
        .withValue(CallLog.Calls.TYPE, type);
    if (name != null) {
      builder.withValue(CallLog.Calls.CACHED_NAME, name);
    }
    return builder.build();
  }
}
