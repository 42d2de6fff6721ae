/*
 * Holds an app count and a total size in bytes, filled through its setters. Both values stay zero
 * until they are set.
 */
package com.quavetia.app.transfer.db.extra;

public class AppSummary {
    private int count;
    private long sizeInByte;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getSizeInByte() {
        return sizeInByte;
    }

    public void setSizeInByte(long sizeInByte) {
        this.sizeInByte = sizeInByte;
    }
}
