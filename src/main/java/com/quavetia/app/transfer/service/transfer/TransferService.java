/*
 * Android service that hosts the transfer HTTP server for as long as the service lives, and can
 * hold itself in the foreground with a notification. onCreate prepares the notification and starts
 * the server, trying a fixed list of ports until one binds. A failure leaves transferServer null
 * and shows a toast. Two intent actions switch the foreground state in onStartCommand: one is sent
 * by beForeground and the other by the notification's close button. Bound clients reach the server
 * through LocalBinder, and onDestroy stops it.
 */
package com.quavetia.app.transfer.service.transfer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.utils.Logger;
import com.quavetia.app.transfer.MainActivity;
import com.quavetia.app.transfer.bo.ServerInfo;
import com.quavetia.app.transfer.busyness.transfer.build.BuildConnection;

public class TransferService extends Service {

    /**
     * Ports are tried in this order, and the first that binds wins. Example: with 8080 taken, the
     * bind throws and 23456 is tried next.
     */
    public final static int[] testPorts = new int[]{8080, 23456, 23457, 23458};
    public TransferServer transferServer;

    public final IBinder localBinder = new LocalBinder();

    public NotificationManager notificationMgr;
    /**
     * Records whether the foreground notification is up, so repeated foreground requests don't
     * post it again.
     */
    public boolean notificationShow = false;
    public Notification notification;

    public TransferService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationMgr = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        buildNotification();

        // check apk info
        try {
            // Only the source directory is used from this, as the path of the installed APK handed
            // to the server.
            PackageInfo apkInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            //start server
            transferServer = startServer(apkInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (transferServer == null) {
            Log.d("ServerService", "start server fail.");
            Toast.makeText(this, getString(R.string.tip_fail_msg), Toast.LENGTH_SHORT).show();
        }
    }

    public final void buildNotification() {
        //notification build
        final String appName = getString(R.string.app_name);
        // FLAG_IMMUTABLE exists from API 23 on; older versions get no flag.
        int pendFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.FLAG_IMMUTABLE : 0;

        // Notification channels exist from API 26 on. The id "transferService" must match the
        // channel id given to the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelTitle = getString(R.string.notification_channel, appName);
            String channelDesc = getString(R.string.notification_desc, appName);
            NotificationChannel serverChannel = new NotificationChannel(
                    "transferService", channelTitle, NotificationManager.IMPORTANCE_DEFAULT);
            serverChannel.setDescription(channelDesc);
            notificationMgr.createNotificationChannel(serverChannel);
        }

        RemoteViews view = new RemoteViews("com.obmeza.app.clone",
                R.layout.notification_layout);

        //send close notification event
        Intent closeIntent = new Intent(this, TransferService.class);

        // onStartCommand recognises this action and drops the foreground notification.
        closeIntent.setAction("TransferService.notification.close");
        PendingIntent closePi = PendingIntent.getService(this, 0,
                closeIntent, pendFlag);

        view.setOnClickPendingIntent(R.id.close_layout, closePi);


        String summary = getString(R.string.notification_message, appName);
        // start main page
        Intent startIntent = new Intent(this, MainActivity.class);
        PendingIntent startPi = PendingIntent.getActivity(this, 0,
                startIntent, pendFlag);


        notification = new NotificationCompat
                .Builder(this, "transferService")
                .setCustomContentView(view)
                .setSmallIcon(R.drawable.ic_logo)
                .setContentIntent(startPi)
                .setTicker(summary)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(false)
                .build();
    }

    /**
     * Asks the service, starting it if needed, to post its notification and go foreground; the
     * work happens in onStartCommand.
     */
    public static void beForeground(Context context) {
        Intent toForeground = new Intent(context, TransferService.class);
        toForeground.setAction("TransferService.notification.foreground");

        context.startService(toForeground);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int res = super.onStartCommand(intent, flags, startId);
        // A null intent carries no action, so nothing more is done.
        if (intent == null) return res;
        String action = intent.getAction();
        Logger.d("ServerService", "action: " + action);

        if ("TransferService.notification.close".equals(action)) {
            // Leaves the foreground and cancels id 888, the id given to startForeground. It then
            // clears the flag so a later foreground request posts the notification again.
            stopForeground(true);
            notificationMgr.cancel(888);
            notificationShow = false;
        } else if ("TransferService.notification.foreground".equals(action)) {
            if (!notificationShow) {
                // Stamps the notification with the moment it is posted.
                notification.when = System.currentTimeMillis();
                startForeground(888, notification);
                notificationShow = true;
            } else {
                Logger.d("already show notification ...");
            }
        }

        return res;
    }

    /**
     * A failed bind throws from the TransferServer constructor, which has already shut down its
     * event loop groups. The exception is printed and the next port is tried. Returns the first
     * server that binds, or null when all four ports fail. The resolver callback asks the service
     * for its content resolver on each call.
     */
    public final TransferServer startServer(PackageInfo apkInfo) {

        final String srcDir = apkInfo.applicationInfo.sourceDir;

        for (int port : testPorts) {
            try {
                TransferServer server = new TransferServer(port, new TransferServer.ResourceCallback() {

                    @Override
                    public ContentResolver getResolver() {
                        return getContentResolver();
                    }

                    @Override
                    public String getAppSourceDir() {
                        return srcDir;
                    }
                });
                Log.d("ServerService", "start server at port " + port);
                return server;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (transferServer != null) {
            try {
                transferServer.destroy();
                Log.d("ServerService", "close service success.");
            } catch (InterruptedException e) {
                Log.d("ServerService", "close service exception.");
                e.printStackTrace();
            }

            // Clearing the field makes the binder's isRunning report false afterwards.
            transferServer = null;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }


    /**
     * The only instance is localBinder, handed to every bound client. Apart from isRunning, its
     * methods call straight into transferServer, so they assume the server started; isRunning
     * tells whether it did.
     */
    public class LocalBinder extends Binder implements ITransferService {

        private LocalBinder() {
        }

        @Override
        public ServerInfo refreshKey() {
            return transferServer.refreshKey();
        }

        @Override
        public ServerInfo getKey() {
            return transferServer.getLocalKey();
        }

        @Override
        public boolean isRunning() {
            return transferServer != null;
        }

        @Override
        public void waitForSessionBuildRequest(BuildConnection connection) {
            transferServer.waitForSessionBuildRequest(connection);
        }


    }
}
