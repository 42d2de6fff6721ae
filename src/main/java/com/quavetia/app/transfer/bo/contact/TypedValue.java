package com.quavetia.app.transfer.bo.contact;

import java.util.Objects;

/**
 * A value tagged with an int type; equality and hashing treat type 3 specially.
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
    // type 3 compares values ignoring spaces, dashes and the +86 prefix
    if (this.type == 3) {
      // For example, "+86 138-0000-0000" and "13800000000" compare equal.
      String t1 = String.valueOf(this.value).replaceAll(" ", "").replaceAll("-", "").replaceAll("\\+86", "");
      String t2 = String.valueOf(that.value).replaceAll(" ", "").replaceAll("-", "").replaceAll("\\+86", "");
      return t1.equals(t2);
    }
    return Objects.equals(this.value, that.value);
  }

  @Override
  public int hashCode() {
    // Normalising for every type keeps hashes equal whenever the type 3 rule makes values equal;
    // other types may just collide more.
    String v = String.valueOf(this.value).replaceAll(" ", "").replaceAll("-", "").replaceAll("\\+86", "");
    return (type + v).hashCode();
  }
}
