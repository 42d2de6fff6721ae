/*
 * Hosts the main screen: a three-page ViewPager2 kept in step with a bottom navigation bar, a
 * binding to TransferService whose binder is handed to HomeViewModel, and a NetworkMonitor whose
 * callback asks HomeViewModel to refresh its server. onCreate builds the views, binds the service
 * and starts the monitor, and onDestroy undoes the binding and the monitor. EventBus registration
 * lasts from onStart to onStop, and a created session opens ActivitySession and is passed to
 * DashboardViewModel. Storage permissions are requested only below Android Q.
 */
package com.quavetia.app.transfer;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obmeza.app.clone.R;
import com.quavetia.app.base.page.PermissionActivity;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.base.utils.Logger;
import com.quavetia.app.base.utils.UiUtils;
import com.quavetia.app.transfer.bo.eventbus.BuildRequestComeEvent;
import com.quavetia.app.transfer.bo.eventbus.SessionCreateEvent;
import com.quavetia.app.transfer.busyness.NetworkMonitor;
import com.quavetia.app.transfer.page.main.dashboard.DashboardFragment;
import com.quavetia.app.transfer.page.main.dashboard.DashboardViewModel;
import com.quavetia.app.transfer.page.main.home.DialogSessionConfirm;
import com.quavetia.app.transfer.page.main.home.HomeFragment;
import com.quavetia.app.transfer.page.main.home.HomeViewModel;
import com.quavetia.app.transfer.page.main.notifications.NotificationsFragment;
import com.quavetia.app.transfer.page.session.ActivitySession;
import com.quavetia.app.transfer.service.transfer.ITransferService;
import com.quavetia.app.transfer.service.transfer.TransferService;

import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends PermissionActivity {

    /**
     * Log tag used by the permission callbacks and the service connection.
     */
    public static final String tag = MainActivity.class.getSimpleName();

    public HomeViewModel homeViewModel;

    public DashboardViewModel dashboardViewModel;

    public ViewPager2 navigationPager;

    public BottomNavigationView navView;

    public NetworkMonitor networkMonitor;

    public DialogSessionConfirm dialogSessionConfirm = DialogSessionConfirm.create();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Both view models are fetched with this activity as owner, so they outlive configuration
        // changes; these are the instances the service connection and session events update.
        this.homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        this.dashboardViewModel = new ViewModelProvider(this).get(DashboardViewModel.class);
        // The adapter, page callback and nav listener used here are field initialisers, so they
        // already exist when onCreate runs.
        initView();
        bindModel();

        //绑定Service
        bindService(new Intent(this, TransferService.class), connection, BIND_AUTO_CREATE);
        // The monitor gets the application context, and onDestroy must later pass the same context
        // to destroy.
        networkMonitor = new NetworkMonitor(getApplicationContext(), onNetworkChangeLsn);

    }

    public final void initView() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
        }

        this.navigationPager = findViewById(R.id.nav_host_pager);
        this.navView = findViewById(R.id.nav_view);

        this.navigationPager.setAdapter(pagerAdapter);
        // Swiping between pages reaches the bottom bar through this callback, which checks the
        // menu item at the new position.
        this.navigationPager.registerOnPageChangeCallback(pageChangeCB);

        // Taps on the bottom bar go the other way, moving the pager to the item's order.
        this.navView.setOnNavigationItemSelectedListener(navSelectedLsn);
        // Turns off the overscroll effect on the RecyclerView inside the pager.
        UiUtils.setPager2OverScroll(this.navigationPager, RecyclerView.OVER_SCROLL_NEVER);

    }

    public final void bindModel() {

    }


    public void switchToHomeFrag() {
        // Does nothing if the pager has not been set up yet.
        if (navigationPager != null) {
            navigationPager.setCurrentItem(0, true);
        }
    }


    @Override
    public List<String> needPermission() {
        // On Q and later the list is returned empty.
        ArrayList<String> permissions = new ArrayList<>();
        // Below Q the device licence is kept on external storage (PersistForUnderQ).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissions;
    }

    @Override
    public void onPermissionOk() {
        Logger.d(tag, "read permission ok");
    }

    @Override
    public void onPermissionFail(List<String> permissions) {
        Logger.d(tag, "permission fail");
        // The user can only dismiss the message, and dismissing it always opens the app's system
        // settings page so the permission can be granted there.
        ErrorMessageDialog.create("发送图片、视频等" +
                "\n需要开启读写存储权限", -1).setOnDismiss(di -> {
            jumpAppDetailSettingIntent();
        }).show(getSupportFragmentManager(), "tip");
    }


    /**
     * Being sticky, an event posted while the activity is stopped is delivered when onStart
     * registers again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectionEvent(BuildRequestComeEvent event) {

        // An event with a null connection is left in the sticky store, so it is delivered again on
        // the next registration.
        if (event.connection == null) return;

        EventBus.getDefault().removeStickyEvent(BuildRequestComeEvent.class);

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSessionCreated(SessionCreateEvent event) {

        // The sticky event is removed first so that a later stop and start does not deliver it
        // again and open the same session twice.
        EventBus.getDefault().removeStickyEvent(SessionCreateEvent.class);
        ActivitySession.start(this, event.session.getSessionId());
        dashboardViewModel.onNewSession(event.session);

    }


    /**
     * The monitor may call run off the main thread, so the refresh is posted to the UI thread and
     * skipped once the activity is finishing or destroyed.
     */
    public final Action onNetworkChangeLsn = new Action() {
        @Override
        public void run() {
            runOnUiThread(() -> {
                if (!MainActivity.this.isFinishing() && !MainActivity.this.isDestroyed()) {
                    if (homeViewModel != null) {
                        homeViewModel.refreshServer();
                    }
                }
            });
        }
    };


    /**
     * Opens the system details page for this package; NEW_TASK lets it start as its own task.
     */
    public final void jumpAppDetailSettingIntent() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }


    public final BottomNavigationView.OnNavigationItemSelectedListener navSelectedLsn = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // The menu item's order is used as the page index, so menu orders must match pager
            // positions: order 1 shows the dashboard page.
            MainActivity.this.navigationPager.setCurrentItem(item.getOrder(), true);
            Logger.d("navigation item selected " + item.getOrder());
            return true;
        }
    };


    /**
     * Each call builds a new fragment, as the adapter asks again for a page whose fragment it has
     * removed; any position other than 0 or 1 gives the third page.
     */
    public final FragmentStateAdapter pagerAdapter = new FragmentStateAdapter(this) {

        // Each call builds a new fragment, because the adapter asks again for a page whose
        // fragment it removed; any position other than 0 or 1 gives the third page.
        @NonNull
        @Override
        public Fragment createFragment(int position) {

            if (position == 0) {
                return HomeFragment.newInstance();
            } else if (position == 1) {
                return DashboardFragment.newInstance();
            } else {
                return NotificationsFragment.newInstance();
            }

        }

        @Override
        public int getItemCount() {
            // Must match the number of bottom-bar items, since onPageSelected indexes the menu
            // with the page position.
            return 3;
        }

    };


    public final ViewPager2.OnPageChangeCallback pageChangeCB = new ViewPager2.OnPageChangeCallback() {


        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Keeps the bottom bar checked on the page reached by swiping.
            navView.getMenu().getItem(position).setChecked(true);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // Page 0 shows the app name, page 1 the dashboard title and page 2 an empty title.
                if (position == 0) {
                    actionBar.setTitle(getString(R.string.app_name));
                } else if (position == 1) {
                    actionBar.setTitle(getString(R.string.title_dashboard));
                } else if (position == 2) {
                    actionBar.setTitle("");
                }
            }

        }
    };

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder returned by TransferService must implement ITransferService, or this cast
            // throws.
            ITransferService transferService = (ITransferService) service;
            // When the service reports it is not running, the view model never gets it and
            // dismissing the dialog closes the activity.
            if (!transferService.isRunning()) {
                ErrorMessageDialog.create("\n初始化失败，点击退出", 0)
                        .setOnDismiss(di -> MainActivity.this.finish())
                        .show(getSupportFragmentManager(), "tip");
                return;
            }
            MainActivity.this.homeViewModel.attachService(transferService);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(tag, "service disconnect");
            // Called only when the service's process is lost, not on unbindService.
            MainActivity.this.homeViewModel.detachService();

        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bind and the monitor creation in onCreate.
        unbindService(connection);
        networkMonitor.destroy(getApplicationContext());
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any pending sticky events; unregistering in onStop holds them
        // until the next start.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


}
