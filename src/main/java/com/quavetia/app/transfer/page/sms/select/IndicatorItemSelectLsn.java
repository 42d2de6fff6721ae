/*
 * Callback receiving the index of the indicator item the user picked.
 */
package com.quavetia.app.transfer.page.sms.select;

public interface IndicatorItemSelectLsn {
    void onItemSelected(int index);
}
