/*
 * Robolectric tests for sending installed apps from a session and for handling an apps message
 * received from the peer. Installed apps are faked by writing APK bytes under filesDir and
 * registering a PackageInfo with the shadow package manager. The peer's apps are AppInfo objects
 * whose sourceDir paths the Peer serves with bytes the test chooses. The picker's "apps" extra and
 * the message's extra are Gson JSON read back through APPS. Rows are compared as
 * "name|version|size" strings. Downloaded APKs are checked in the app_archive external files dir,
 * under names made of the package and the version code.
 */
package com.quavetia.app.transfer.page.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmeza.app.clone.R;
import com.quavetia.app.AppHost;
import com.quavetia.app.transfer.Peer;
import com.quavetia.app.transfer.bo.app.AppInfo;
import com.quavetia.app.transfer.busyness.transfer.session.MessagePack;
import com.quavetia.app.transfer.db.extra.AppSummary;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.page.app.install.ActivityInstallAppList;
import com.quavetia.app.transfer.page.app.select.ActivitySelectApp;
import com.quavetia.app.transfer.page.app.view.ActivityViewApp;
import com.quavetia.app.transfer.page.session.ActivitySession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Issue 11: installed apps picked and sent as an apps message (the send begins behind the purchase
 * check, with what the picker returned); a received apps message downloaded, installed and viewed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class AppTransferTest {

    /**
     * The TypeToken keeps the element type of List<AppInfo> for Gson; a plain class literal would
     * give untyped elements.
     */
    private static final Type APPS = new TypeToken<List<AppInfo>>() { }.getType();
    private final Peer peer = Peer.start("Huawei", "P40", "peer");

    @BeforeClass
    public static void backend() {
        AppHost.backend();
    }

    @After
    public void tearDown() {
        peer.stop();
        AppHost.shutDown();
    }

    @Test
    public void pickedUserAppsAreSentAsOneAppsMessage() throws IOException {
        // Beta is installed before Alpha, yet the picker must list Alpha first.
        install("com.example.beta", "Beta", "2.0", 20, 5000, 0);
        install("com.example.alpha", "Alpha", "1.2", 12, 3000, 0);
        // Flagged as a system app, so the picker must leave it out: three rows are expected, the
        // last one this app.
        install("com.android.tool", "Tool", "1", 1, 100, ApplicationInfo.FLAG_SYSTEM);
        ActivitySession session = peer.openSession(Peer.launchApp());

        // The user apps (this app is one), by name, with version and size; select all returns them.
        ActivitySelectApp picker = openPicker(session);
        RecyclerView rows = picker.findViewById(R.id.recyclerview);
        List<String> listed = appRows(rows);
        // Sizes are bytes over 1024 to one decimal: 3000 gives 2.93, shown 2.9KB, and 5000 gives
        // 4.88, shown 4.9KB.
        assertEquals(Arrays.asList("Alpha|版本：1.2|2.9KB", "Beta|版本：2.0|4.9KB"), listed.subList(0, 2));
        assertEquals(3, listed.size());
        assertTrue(listed.get(2).startsWith(picker.getString(R.string.app_name) + "|"));
        // The counter's total is 3, the user apps only.
        assertEquals("确定( 0/3 )", picker.vSelectSure.getText().toString());
        AppHost.tap(picker.vSelectAll);
        AppHost.tap(picker.vSelectSure);
        // Select all returns the rows in list order, this app's own package last.
        assertEquals(Arrays.asList("com.example.alpha", "com.example.beta", AppHost.app().getPackageName()),
                packages(picked(picker)));

        // Single picks.
        picker = openPicker(session);
        rows = picker.findViewById(R.id.recyclerview);
        // The first two rows are Alpha and Beta, so the count becomes 2 of 3.
        AppHost.tap(rows.getChildAt(0));
        AppHost.tap(rows.getChildAt(1));
        assertEquals("确定( 2/3 )", picker.vSelectSure.getText().toString());
        AppHost.tap(picker.vSelectSure);
        List<AppInfo> two = picked(picker);
        assertEquals(Arrays.asList("com.example.alpha", "com.example.beta"), packages(two));
        // The returned entry keeps the real APK path and its byte size, 5000, as written by
        // install.
        assertEquals(apk("com.example.beta").getAbsolutePath(), two.get(1).getSourceDir());
        assertEquals(5000, two.get(1).getFileSize());

        // Sent (behind the purchase check): one apps message, here and at the peer.
        session.vModelSession.sendApps(two);
        AppHost.waitFor(() -> peer.received.size() == 1);
        MessagePack pack = peer.received.get(0);
        assertEquals(MessageType.apks, pack.message.getType());
        AppSummary summary = new Gson().fromJson(pack.message.getSimpleData(), AppSummary.class);
        assertEquals(2, summary.getCount());
        // The summary holds the count and the summed size: 3000 + 5000 = 8000 bytes.
        assertEquals(8000, summary.getSizeInByte());
        assertEquals(packages(two), packages(new Gson().fromJson(pack.extra, APPS)));
        View row = appsRow(session);
        // 8000 / 1024 = 7.81, shown as 7.8KB beside the count of 2.
        assertEquals("2 应用，7.8KB", text(row, R.id.tip_info_video));
        assertEquals("已发送，点击查看", text(row, R.id.msg_tip_bottom));

        // The sent message shows its apps.
        AppHost.tap(row.findViewById(R.id.msg_container));
        // Tapping a sent apps message opens the viewer with the same two apps.
        ActivityViewApp viewer = AppHost.follow();
        assertEquals(Arrays.asList("Alpha|版本：1.2|2.9KB", "Beta|版本：2.0|4.9KB"),
                appRows(viewer.findViewById(R.id.recyclerview)));
    }

    @Test
    public void receivedApksAreDownloadedCheckedAndInstalledShortOneFails() throws IOException {
        AppInfo alpha = peerApp("com.example.alpha", "Alpha", 12, 3000);
        AppInfo beta = peerApp("com.example.beta", "Beta", 20, 5000);
        peer.serve(alpha.getSourceDir(), bytes(3000));
        // Beta declares 5000 bytes but only 1000 are served, so its download comes up short.
        peer.serve(beta.getSourceDir(), bytes(1000));                   // comes up short
        ActivitySession session = peer.openSession(Peer.launchApp());
        ActivityInstallAppList page = openReceived(session, alpha, beta);
        RecyclerView rows = page.findViewById(R.id.recyclerview);
        assertEquals("选择下载应用 0/2", page.vSelectSure.getText().toString());

        AppHost.tap(page.vSelectAll);
        assertEquals("已选择 2/2，点击下载", page.vSelectSure.getText().toString());
        AppHost.tap(page.vSelectSure);
        // Done when no download request is pending and the view model reports no download in
        // progress.
        AppHost.waitFor(() -> page.downloadRequest == null && !page.vModelAppsInstall.isDownloading());

        File cache = page.getExternalFilesDir("app_archive");
        // The saved name is the package, an underscore, then the version code, so Alpha's file
        // ends in _12.apk.
        assertArrayEquals(bytes(3000), Files.readAllBytes(new File(cache, "com.example.alpha_12.apk").toPath()));
        // Only Alpha's file is in the cache, so the short Beta download left no file behind.
        assertEquals(Arrays.asList("com.example.alpha_12.apk"), Arrays.asList(cache.list()));
        // The total is again 3000 + 5000 = 8000 bytes, or 7.8KB, with one success and one failure.
        assertEquals("总计7.8KB，下载成功 1/2\n下载失败 1", page.vSelectSure.getText().toString());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.downloaded_tip).getVisibility());
        assertEquals("点击安装", text(rows.getChildAt(0), R.id.installed_tip));
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.downloaded_tip).getVisibility());

        // A tap on the downloaded app hands its saved APK to the system installer.
        AppHost.tap(rows.getChildAt(0));
        // The APK goes through a content URI from the file provider with a read grant, not as a
        // raw file path.
        Intent install = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("content://com.obmeza.app.clone.fileprovider/app_archive/com.example.alpha_12.apk", uri.toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI back through the content resolver must return the same 3000 bytes that
        // were served.
        try (InputStream in = AppHost.app().getContentResolver().openInputStream(uri)) {
            assertArrayEquals(bytes(3000), readAll(in));
        }
    }

    @Test
    public void receivedAppsListShowsEachAppsState() throws IOException {
        install("com.example.same", "Same", "3.0", 30, 100, 0);
        install("com.example.old", "Old", "1.0", 5, 100, 0);
        // Same version code installed (30) and offered (30): shown as already installed.
        AppInfo same = peerApp("com.example.same", "Same", 30, 2048);
        // Installed at 5, offered at 7: shown as an upgrade from 5 to 7.
        AppInfo old = peerApp("com.example.old", "Old", 7, 2048);
        AppInfo kept = peerApp("com.example.kept", "Kept", 2, 2048);
        AppInfo fresh = peerApp("com.example.fresh", "Fresh", 1, 2048);
        File cache = AppHost.app().getExternalFilesDir("app_archive");
        // Files named package_versioncode in app_archive count as already downloaded, so Old and
        // Kept show the downloaded mark.
        Files.write(new File(cache, "com.example.old_7.apk").toPath(), bytes(2048));     // downloaded before
        Files.write(new File(cache, "com.example.kept_2.apk").toPath(), bytes(2048));
        ActivitySession session = peer.openSession(Peer.launchApp());

        ActivityInstallAppList page = openReceived(session, same, old, kept, fresh);
        RecyclerView rows = page.findViewById(R.id.recyclerview);
        // peerApp builds the version name as "1." plus the code, giving 1.30; 2048 / 1024 gives
        // 2.0KB.
        assertEquals("Same|版本：1.30|2.0KB", appRows(rows).get(0));
        // Fresh is neither installed nor downloaded, so its state tip is hidden and states yields
        // "".
        assertEquals(Arrays.asList("已安装", "点击升级 5->7", "点击安装", ""), states(rows));
        assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE), downloaded(rows));
        // Only Fresh can be picked, so the total is 1, not 4.
        assertEquals("选择下载应用 0/1", page.vSelectSure.getText().toString());

        // Only the one neither installed nor downloaded can be picked.
        AppHost.tap(rows.getChildAt(0));
        AppHost.tap(rows.getChildAt(3));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.check_view).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(3).findViewById(R.id.check_view).getVisibility());
        assertEquals("已选择 1/1，点击下载", page.vSelectSure.getText().toString());
        // Tapping the installed row started no activity.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void appsPickedBeforeRotatingStayPicked() throws IOException {
        install("com.example.beta", "Beta", "2.0", 20, 5000, 0);
        install("com.example.alpha", "Alpha", "1.2", 12, 3000, 0);
        // The picker is opened on its own, with no session behind it.
        ActivitySelectApp screen = AppHost.start(new Intent(AppHost.app(), ActivitySelectApp.class));
        RecyclerView rows = screen.findViewById(R.id.recyclerview);
        AppHost.waitFor(() -> rows.getChildCount() > 0);
        AppHost.tap(rows.getChildAt(0));
        AppHost.tap(rows.getChildAt(1));

        // recreate simulates a configuration change, such as a rotation, on the same screen.
        ActivitySelectApp picker = AppHost.recreate(screen);
        // One second of wall time lets the recreated screen reload its list and restore the picks.
        long settled = System.currentTimeMillis() + 1000;
        AppHost.waitFor(() -> System.currentTimeMillis() > settled);
        // 2 of 3: both picks survived, and the total still includes this app.
        assertEquals("确定( 2/3 )", picker.vSelectSure.getText().toString());
        AppHost.tap(picker.vSelectSure);
        assertEquals(Arrays.asList("com.example.alpha", "com.example.beta"), packages(picked(picker)));
    }

    @Test
    public void messageThatNoLongerExistsClosesTheInstallScreen() {
        ActivityInstallAppList page = AppHost.start(new Intent(AppHost.app(), ActivityInstallAppList.class)
                .putExtra("messageId", 4242L));
        assertTrue(page.isFinishing());
    }

    // ---- the phones ----

    private static File apk(String pkg) {
        // Fake APKs live under filesDir at apps/<package>/base.apk, so the returned sourceDir can
        // be checked against this path.
        return new File(AppHost.app().getFilesDir(), "apps/" + pkg + "/base.apk");
    }

    /** An installed app with its APK written (size bytes) at its sourceDir. */
    private static void install(String pkg, String label, String vName, int vCode, int size, int flags)
            throws IOException {
        File apk = apk(pkg);
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), bytes(size));
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = vName;
        // setLongVersionCode sets the code the app reads for comparisons, e.g. 5 against the
        // peer's 7.
        info.setLongVersionCode(vCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        // Flags such as FLAG_SYSTEM decide whether the picker treats the app as a user app.
        info.applicationInfo.flags = flags;
        shadowOf(AppHost.app().getPackageManager()).installPackage(info);
    }

    /** An app of the peer, as its picker describes it. */
    private static AppInfo peerApp(String pkg, String name, long vCode, long size) {
        AppInfo app = new AppInfo();
        app.setAppPackage(pkg);
        app.setAppName(name);
        // The version name is derived from the code, e.g. 30 gives "1.30", which the received list
        // shows.
        app.setVName("1." + vCode);
        app.setVCode(vCode);
        app.setFileSize(size);
        // A path on the peer's side; Peer.serve is given the same path to return chosen bytes for
        // it.
        app.setSourceDir("/data/app/" + pkg + "/base.apk");
        return app;
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // A fixed pattern, i × 31 cut to a byte (i = 9 gives 279, stored as 23), so two calls of
        // equal size give equal arrays to compare.
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 31);
        return data;
    }

    // ---- the user's steps ----

    private static ActivitySelectApp openPicker(ActivitySession session) {
        // The apps button sits in a panel that the switch reveals; the switch is tapped only when
        // the button is not already shown.
        if (!session.findViewById(R.id.input_obj_1_3).isShown()) AppHost.tap(session.findViewById(R.id.input_object_switch));
        AppHost.tap(session.findViewById(R.id.input_obj_1_3));                // "应用"
        // The session starts the picker for a result; Robolectric records the intent, which is
        // then started by hand.
        ShadowActivity.IntentForResult request = shadowOf(session).getNextStartedActivityForResult();
        assertEquals(ActivitySelectApp.class.getName(), request.intent.getComponent().getClassName());
        ActivitySelectApp picker = AppHost.start(request.intent);
        RecyclerView rows = picker.findViewById(R.id.recyclerview);
        // The app list loads after the screen starts, so the test waits for its first rows.
        AppHost.waitFor(() -> rows.getChildCount() > 0);
        return picker;
    }

    /** What the picker returned to the session. */
    private static List<AppInfo> picked(ActivitySelectApp picker) {
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker returns its choice as a JSON string in the "apps" extra, read back through
        // APPS.
        return new Gson().fromJson(shadowOf(picker).getResultIntent().getStringExtra("apps"), APPS);
    }

    /** The peer sends VModelSession.sendApps' message; the user taps it. */
    private ActivityInstallAppList openReceived(ActivitySession session, AppInfo... apps) {
        AppSummary summary = new AppSummary();
        summary.setCount(apps.length);
        // The summary has the apps' count and summed sizes, the same two fields checked on a sent
        // message.
        for (AppInfo a : apps) summary.setSizeInByte(summary.getSizeInByte() + a.getFileSize());
        // The summary JSON goes as the message text and the full app list as the extra.
        peer.send(MessageType.apks, new Gson().toJson(summary), new Gson().toJson(Arrays.asList(apps)));
        View row = appsRow(session);
        assertEquals("点击查看 / 导入", text(row, R.id.msg_tip_bottom));
        AppHost.tap(row.findViewById(R.id.msg_container));
        ActivityInstallAppList page = AppHost.follow();
        RecyclerView rows = page.findViewById(R.id.recyclerview);
        // Waits for one row per app, so callers can index rows by the order of the apps passed in.
        AppHost.waitFor(() -> rows.getChildCount() == apps.length);
        return page;
    }

    private static View appsRow(ActivitySession session) {
        RecyclerView list = session.findViewById(R.id.session_message_list);
        View[] row = new View[1];
        AppHost.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // Rows holding tip_info_video are taken as apps messages; if several match, the
                // last one in the list wins.
                if (list.getChildAt(i).findViewById(R.id.tip_info_video) != null) row[0] = list.getChildAt(i);
            }
            // The loop reruns on each poll until the message has arrived and been laid out.
            return row[0] != null;
        });
        return row[0];
    }

    private static List<String> appRows(RecyclerView rows) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            texts.add(text(row, R.id.app_name) + "|" + text(row, R.id.app_version_name) + "|" + text(row, R.id.app_package_size));
        }
        return texts;
    }

    private static List<String> states(RecyclerView rows) {
        List<String> states = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView tip = rows.getChildAt(i).findViewById(R.id.installed_tip);
            // A hidden state tip yields "" so that rows with no state still take a place in the
            // list.
            states.add(tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : "");
        }
        return states;
    }

    private static List<Integer> downloaded(RecyclerView rows) {
        List<Integer> marks = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            marks.add(rows.getChildAt(i).findViewById(R.id.downloaded_tip).getVisibility());
        }
        return marks;
    }

    private static List<String> packages(List<AppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (AppInfo a : apps) names.add(a.getAppPackage());
        return names;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copying stops when read returns -1 at end of stream; 0 cannot come back with this
        // 4096-byte buffer.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
