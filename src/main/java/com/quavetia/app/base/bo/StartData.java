/*
 * Bundles what start-up returns: start parameters wrapped in SafeData, and the app publish info
 * held as update.
 */
package com.quavetia.app.base.bo;

import com.quavetia.app.base.bo.net.SafeData;

/**
 * 启动数据
 */
public class StartData {
    /**
     * 安全数据
     */
    private SafeData<AppStartParams> safeParams;
    /**
     * 应用信息
     */
    private AppPublishInfo update;

    public AppPublishInfo getUpdate() {
        return update;
    }

    public SafeData<AppStartParams> getSafeParams() {
        return safeParams;
    }
}
