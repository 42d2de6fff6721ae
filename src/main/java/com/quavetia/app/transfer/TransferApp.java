/*
 * Sets up process-wide state when the app starts: multidex first, then the preference and session
 * stores, shared configuration with the user-contract texts, screen metrics for UI sizing, and the
 * remaining helpers. The stores are initialised before the configuration and helper calls that
 * follow them.
 */
package com.quavetia.app.transfer;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.consts.Configs;
import com.quavetia.app.base.store.DiskStoreDirs;
import com.quavetia.app.base.ui.UiDesigner;
import com.quavetia.app.base.user.service.AgentInterceptor;
import com.quavetia.app.base.user.service.UserServer;
import com.quavetia.app.base.utils.UiUtils;
import com.quavetia.app.transfer.busyness.UmengStatistic;
import com.quavetia.app.transfer.busyness.store.PreferStore;
import com.quavetia.app.transfer.config.AppConfiguration;
import com.quavetia.app.transfer.repo.SessionRepo;

public class TransferApp extends MultiDexApplication {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by everything onCreate touches.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PreferStore.get().init(this);
        SessionRepo.get().init(this);

        // The agreement texts are read from string resources, so they follow the device locale at
        // startup.
        Configs.init(this, AppConfiguration.getConfigParams());
        Configs.setUserContractUrl(getString(R.string.contract_with_user),
                getString(R.string.contract_privacy),
                getString(R.string.contract_vip));
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Takes screen width and height in pixels, the status bar height and the density factor,
        // read once at startup, so later rotation or resizing does not update them.
        UiDesigner.init(
                displayMetrics.widthPixels, displayMetrics.heightPixels,
                UiUtils.getStateBarHeight(getResources()),
                displayMetrics.density);
        UmengStatistic.init(this);
        // The literal string is passed to the agent as given.
        AgentInterceptor.get().attachAgent(this, "official");
        UserServer.get().initRepo(DiskStoreDirs.getUserInfoDir(this));
    }
}
