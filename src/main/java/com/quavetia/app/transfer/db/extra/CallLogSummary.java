package com.quavetia.app.transfer.db.extra;

/**
 * Summary of a call log message: only the count.
 */
public class CallLogSummary {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
