/*
 * Activity that WeChat's replies open. It hands each delivered intent to
 * WXCenter.handleResponseIntent and finishes at once.
 */
package com.quavetia.app.base.third.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 微信数据接收点
 */

public class WXResponseActivity extends Activity {

    /**
     * Set by each new WXCenter and never cleared.
     */
    public static WXCenter wxCenter;

    public static void setWxCenter(WXCenter wxCenter) {
        WXResponseActivity.wxCenter = wxCenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    /**
     * If no WXCenter has been set yet, the intent is dropped, and the activity finishes in both
     * cases.
     */
    public final void processIntent(Intent intent) {
        if (wxCenter != null) {
            wxCenter.handleResponseIntent(intent);
        }
        this.finish();
    }
}
