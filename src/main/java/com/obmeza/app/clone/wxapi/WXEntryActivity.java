/*
 * Activity that adds nothing to WXResponseActivity; its onCreate only calls the superclass
 * implementation.
 */
package com.obmeza.app.clone.wxapi;

import android.os.Bundle;

import com.quavetia.app.base.third.wx.WXResponseActivity;

public class WXEntryActivity extends WXResponseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
