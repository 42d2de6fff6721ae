/*
 * Returns a new ConfigParam built from four fixed string values and the drawable resource
 * icon_bgless_512, creating a fresh object on every call.
 */
package com.quavetia.app.transfer.config;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.consts.ConfigParam;

public class AppConfiguration {

    public static ConfigParam getConfigParams() {
        String alipayAppId = "YOUR_ALIPAY_APP_ID";
        String alipayRsaPrivate = "YOUR_ALIPAY_PRIVATE_KEY";
        return new ConfigParam(
                "YOUR_WECHAT_APP_ID",
                alipayAppId,
                alipayRsaPrivate,
                "YOUR_SERVICE_ID",
                R.drawable.icon_bgless_512
        );
    }

}
