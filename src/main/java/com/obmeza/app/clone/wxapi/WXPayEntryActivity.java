/*
 * Same shape as the other entry activity: all behaviour comes from WXResponseActivity, and
 * onCreate just calls super.
 */
package com.obmeza.app.clone.wxapi;

import android.os.Bundle;

import com.quavetia.app.base.third.wx.WXResponseActivity;

public class WXPayEntryActivity extends WXResponseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
