/*
 * Holds only a public contact count field, which starts at zero.
 */
package com.quavetia.app.transfer.db.extra;

public class ContactSumary {
    public int count;  // 联系人数量
}
