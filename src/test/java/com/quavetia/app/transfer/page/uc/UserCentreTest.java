package com.quavetia.app.transfer.page.uc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmeza.app.clone.R;
import com.quavetia.app.AppHost;
import com.quavetia.app.transfer.MainActivity;
import com.quavetia.app.transfer.Peer;
import com.quavetia.app.transfer.page.update.UpdateActivity;
import com.quavetia.app.transfer.repo.SessionRepo;
import com.quavetia.app.transfer.utils.TextFormat;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendStandIn;

/** Issue 7 (and issue 3, jobs 2-3): the User tab's screens, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /**
     * Shared by all tests; the feedback and privacy lists it holds are the expected data.
     */
    private static BackendStandIn backend;

    @BeforeClass
    public static void backend() {
        backend = AppHost.backend();
    }

    @After
    public void tearDown() {
        backend.unpublish();
        AppHost.shutDown();
    }

    @Test
    public void aboutShowsNameVersionAndUpdateCheck() throws Exception {
        MainActivity main = UserTab.open();
        AboutActivity about = UserTab.tap(main, R.id.opt_bar_7);
        AppHost.waitFor(() -> about.vUpdateTipLayout.isShown());
        List<String> texts = AppHost.visibleTexts(about);
        assertTrue(texts.contains("换机助手"));
        String versionName = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertTrue(texts.contains(versionName));
        // With nothing published, the tip says the app is up to date, and tapping it starts no
        // activity.
        assertEquals("已是最新版本", about.vUpdateTip.getText().toString());
        about.vUpdateTipLayout.performClick();
        AppHost.idle();
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

        // Version 2.0.0 is published, so a freshly opened About screen must report it and lead to
        // UpdateActivity.
        backend.publish(200, "2.0.0", "新功能", 1, new byte[]{7});
        AboutActivity again = UserTab.tap(main, R.id.opt_bar_7);
        AppHost.waitFor(() -> again.vUpdateTipLayout.isShown());
        assertEquals("发现新版本 2.0.0", again.vUpdateTip.getText().toString());
        UpdateActivity update = UserTab.tap(again, R.id.update_version_layout);
        assertEquals("版本号：2.0.0", update.tvVersionName.getText().toString());
    }

    /** Issue 3 job 2 and issue 7 job 3 (one path). */
    @Test
    public void feedbackReachesBackendAndEmptyTextIsRefused() {
        MainActivity main = UserTab.open();
        SuggestionActivity screen = UserTab.tap(main, R.id.opt_bar_6);
        // The count is captured first so the assertions count only this test's submission.
        int before = backend.feedback.size();
        // The contact is filled but the content is left empty, so the commit is refused with a
        // dialog and no record is added.
        screen.vContactEditor.setText("13800001111");
        screen.findViewById(R.id.suggestion_commit).performClick();
        AppHost.idle();
        assertTrue(UserTab.dialogTexts(screen).contains("请填写建议内容"));
        assertEquals(before, backend.feedback.size());

        // The bug type is chosen before committing, which the record shows as "bug".
        screen.vTypeBug.performClick();
        AppHost.idle();
        screen.vContentEditor.setText("传输照片时进度条停在一半不动");
        screen.findViewById(R.id.suggestion_commit).performClick();
        AppHost.waitFor(() -> UserTab.dialogTexts(screen).contains("提交成功"));
        assertEquals(before + 1, backend.feedback.size());
        // The new record sits at index before, right after any earlier ones.
        BackendStandIn.Feedback sent = backend.feedback.get(before);
        assertEquals("bug", sent.type);
        assertEquals("13800001111", sent.contact);
        assertEquals("传输照片时进度条停在一半不动", sent.content);
    }

    @Test
    public void useGuideEntriesExpandAndCollapse() {
        UseGuideActivity guide = UserTab.tap(UserTab.open(), R.id.opt_bar_2);
        ViewGroup list = guide.vItemListContainer;
        // Each of the nine entries must start collapsed and toggle on each click. Its body must
        // still hold one child after reopening, which shows the body is filled only once.
        assertEquals(9, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.item_title);
            ViewGroup body = list.getChildAt(i).findViewById(R.id.item_content);
            assertFalse(body.isShown());
            title.performClick();
            assertTrue(body.isShown());
            assertEquals(1, body.getChildCount());
            title.performClick();
            assertFalse(body.isShown());
            title.performClick();
            assertEquals("the body is built once", 1, body.getChildCount());
        }
        // The match includes the leading full-width space.
        assertTrue(AppHost.visibleTexts(guide).stream().anyMatch(text -> text.contains("　VIP解锁，￥9.8，账号永久授权")));
    }

    @Test
    public void clearStorageShowsSizesAndClearsAfterConfirm() throws Exception {
        MainActivity main = UserTab.open();
        File extras = main.getExternalFilesDir("extras");
        File received = new File(extras, "session-1/photo.jpg");
        received.getParentFile().mkdirs();
        // A 2 MiB file under extras/session-1 counts toward the session size, together with the
        // database file.
        Files.write(received.toPath(), new byte[2 * 1024 * 1024]);
        File apk = new File(main.getExternalFilesDir("app_archive"), "received.apk");
        Files.write(apk.toPath(), new byte[5000]);
        File db = new File(SessionRepo.get().getDBFilePath());

        ClearStorageActivity screen = UserTab.tap(main, R.id.opt_bar_4);
        AppHost.idle();
        TextView sessionSize = screen.findViewById(R.id.clear_opt_1).findViewById(R.id.clear_content_size);
        TextView apkSize = screen.findViewById(R.id.clear_opt_2).findViewById(R.id.clear_content_size);
        // The session size is formatted through TextFormat because the database length is not
        // fixed. The APK entry is 5000 bytes, and 5000 / 1024 ≈ 4.88 rounds to 4.9KB.
        assertEquals(TextFormat.formatByteSize(db.length() + 2 * 1024 * 1024), sessionSize.getText().toString());
        assertEquals("4.9KB", apkSize.getText().toString());

        screen.findViewById(R.id.clear_opt_1).performClick();
        AppHost.idle();
        assertTrue(UserTab.dialogTexts(screen).contains("是否删除会话信息？"));
        // Cancel must leave the files in place; only confirming deletes them.
        UserTab.dialogView(screen, R.id.dialog_btn_cancel).performClick();
        AppHost.idle();
        assertTrue("cancel keeps the files", received.exists());

        screen.findViewById(R.id.clear_opt_1).performClick();
        AppHost.idle();
        UserTab.dialogView(screen, R.id.dialog_btn_sure).performClick();
        AppHost.idle();
        assertFalse(received.exists());
        // After clearing, only the database length is left in the session size, since the database
        // file is kept.
        assertEquals(TextFormat.formatByteSize(db.length()), sessionSize.getText().toString());

        screen.findViewById(R.id.clear_opt_2).performClick();
        AppHost.idle();
        assertTrue(UserTab.dialogTexts(screen).contains("是否删除已下载的应用安装包？"));
        UserTab.dialogView(screen, R.id.dialog_btn_sure).performClick();
        AppHost.idle();
        assertFalse(apk.exists());
        // Once the APK is deleted, the size shows zero bytes.
        assertEquals("0字节", apkSize.getText().toString());
    }

    @Test
    public void wifiShareShowsAddressCodeThatServesOwnApk() throws Exception {
        // Read before the screen opens, for the byte comparison at the end.
        byte[] ownApk = ownApk();
        WifiShareActivity screen = UserTab.tap(UserTab.open(), R.id.opt_bar_3);
        AppHost.waitFor(() -> screen.vMainCode.getDrawable() instanceof BitmapDrawable);
        // The test waits for a bitmap drawable, then Peer.read turns the code into the text
        // compared next: a loopback URL on the transfer server's port.
        String address = Peer.read(((BitmapDrawable) screen.vMainCode.getDrawable()).getBitmap());
        assertEquals("http://127.0.0.1:" + UserTab.service.transferServer.port + "/share/self/archive", address);

        // A plain GET on that address must return 200 and exactly the app's own package bytes.
        HttpURLConnection get = (HttpURLConnection) new URL(address).openConnection();
        assertEquals(200, get.getResponseCode());
        try (InputStream in = get.getInputStream()) {
            assertArrayEquals(ownApk, in.readAllBytes());
        }
    }

    /** Issue 3 job 3 and issue 7 job 7 (one path): About → collection list → each type's detail. */
    @Test
    public void privacyScreensListBackendItemsPerType() {
        AboutActivity about = UserTab.tap(UserTab.open(), R.id.opt_bar_7);
        PrivacyCollectionActivity collection = UserTab.tap(about, R.id.privacy_collect_layout);
        // items, types and titles are parallel arrays, paired by index t.
        int[] items = {R.id.item_user_profile, R.id.item_user_id, R.id.item_use_progress, R.id.item_device};
        String[] types = {"userProfile", "userId", "useProgress", "device"};
        int[] titles = {R.string.tip_privacy_user_profile, R.string.tip_privacy_user_id,
                R.string.tip_privacy_use_progress, R.string.tip_privacy_device};
        for (int t = 0; t < types.length; t++) {
            PrivacyDetailActivity detail = UserTab.tap(collection, items[t]);
            List<String> expected = new ArrayList<>();
            for (BackendStandIn.PrivacyRow row : backend.privacy) {
                if (row.type.equals(types[t])) {
                    expected.add(row.name + "|" + row.purpose + "|" + row.scene + "|" + (row.times > 0 ? "已收集" : "未收集"));
                }
            }
            RecyclerView list = detail.mItemList;
            AppHost.waitFor(() -> list.getAdapter().getItemCount() == expected.size());
            // The list is measured 1080 wide and up to 20000 tall so that every card is laid out
            // as a child before it is read.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 20000);
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                View card = list.getChildAt(i);
                shown.add(text(card, R.id.val_name) + "|" + text(card, R.id.val_purpose) + "|"
                        + text(card, R.id.val_scene) + "|" + text(card, R.id.val_collected));
            }
            assertEquals(expected, shown);
            // The action bar title must be the string of the tapped type.
            assertEquals(detail.getString(titles[t]), detail.getSupportActionBar().getTitle().toString());
        }
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** The app's own package file, where the system keeps it (Robolectric's sourceDir is the built APK). */
    private static byte[] ownApk() throws Exception {
        // The package's sourceDir must be an existing file before its bytes are read.
        File apk = new File(AppHost.app().getPackageManager()
                .getPackageInfo(AppHost.app().getPackageName(), 0).applicationInfo.sourceDir);
        assertTrue(apk.isFile());
        return Files.readAllBytes(apk.toPath());
    }
}
