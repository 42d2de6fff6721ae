/*
 * Watches connectivity and runs the supplied onChange action when a network becomes available or a
 * connectivity broadcast arrives. The constructor picks the mechanism by API level. Above 21, with
 * a ConnectivityManager present, a NetworkCallback is registered and kept in networkCallback.
 * Otherwise netChangeReceiver is registered on the given context. destroy must get a context so it
 * can remove whichever registration was made, and it picks its branch by the same API test plus a
 * non-null networkCallback.
 */
package com.quavetia.app.transfer.busyness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;

import com.quavetia.app.base.utils.Logger;

import io.reactivex.functions.Action;

public class NetworkMonitor {

    public static final String tag = "NetworkMonitor";

    public final Action onChange;

    public final ConnectivityManager connectivityManager;

    /**
     * Held as Object and cast back in destroy; it stays null when the receiver path was taken,
     * which sends destroy to unregisterReceiver.
     */
    public Object networkCallback;

    public NetworkMonitor(Context context, Action onChange) {
        this.onChange = onChange;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        initMonitor(context);
    }

    public final void initMonitor(Context context) {
        // Level 21 itself takes the broadcast path because the test is strictly greater than.
        if (Build.VERSION.SDK_INT > 21 && null != connectivityManager) {
            final ConnectivityManager.NetworkCallback listener =
                    new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            Logger.d(tag, "net available");
                            // Exceptions from the action are printed and swallowed so they do not
                            // propagate out of the framework callback.
                            try {
                                onChange.run();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

            // From API 26 the callback follows only the default network; below that an empty
            // NetworkRequest matches any network, so onAvailable can fire once for each network
            // that comes up.
            if (Build.VERSION.SDK_INT >= 26) {
                connectivityManager.registerDefaultNetworkCallback(listener);
            } else {
                NetworkRequest request = new NetworkRequest.Builder().build();
                connectivityManager.registerNetworkCallback(request, listener);
            }
            networkCallback = listener;
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(netChangeReceiver, filter);
        }
    }

    @SuppressWarnings("all")
    public void destroy(Context context) {
        Logger.d(tag, "destroy monitor");
        if (null != connectivityManager && networkCallback != null &&
                Build.VERSION.SDK_INT > 21) {
            connectivityManager.unregisterNetworkCallback(
                    (ConnectivityManager.NetworkCallback) networkCallback);
        } else {
            context.unregisterReceiver(netChangeReceiver);
        }
    }

    public final BroadcastReceiver netChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent.getAction())) {
                Logger.d(tag, "net change from receiver");
                try {
                    onChange.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
