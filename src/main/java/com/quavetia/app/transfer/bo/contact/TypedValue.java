package com.quavetia.app.transfer.bo.contact;

import android.database.Cursor;

import java.util.Objects;

/**
 * A value tagged with its Cursor field type; equality and hashing treat strings specially.
 */
public class TypedValue<T> {

  public final int type;
  public final T value;

  public TypedValue(int type, T value) {
    this.type = type;
    this.value = value;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    TypedValue<?> that = (TypedValue<?>) obj;
    if (this.type != that.type) {
      return false;
    }
    // strings compare values ignoring spaces, dashes and the +86 prefix
    if (this.type == Cursor.FIELD_TYPE_STRING) {
      // For example, "+86 138-0000-0000" and "13800000000" compare equal.
      String t1 = String.valueOf(this.value).replaceAll(" ", "").replaceAll("-", "").replaceAll("\\+86", "");
      String t2 = String.valueOf(that.value).replaceAll(" ", "").replaceAll("-", "").replaceAll("\\+86", "");
      return t1.equals(t2);
    }
    return Objects.equals(this.value, that.value);
  }

  @Override
  public int hashCode() {
    // Normalising for every type keeps hashes equal whenever the string rule makes values equal;
    // other types may just collide more.
    String v = String.valueOf(this.value).replaceAll(" ", "").replaceAll("-", "").replaceAll("\\+86", "");
    return (type + v).hashCode();
  }
}
