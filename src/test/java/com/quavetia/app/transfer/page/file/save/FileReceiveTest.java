/*
 * Robolectric tests for file messages received from a Peer: the message row, downloading into
 * Robolectric's external storage, what is stored with the message, and opening a downloaded file
 * through the FileProvider. info() builds FileInfo records at absolute paths under external
 * storage, serve() gives the peer the bytes for such a path, and sendFiles() sends a message with
 * a FileSummary and the FileInfo list and polls SessionRepo for the new message's id. openDownload
 * then taps the newest file row through to ActivityFileDownload, grants storage permissions and
 * waits for the rows to be laid out. After each test, tearDown stops the peer, shuts AppHost down
 * and resets RxJavaPlugins.
 */
package com.quavetia.app.transfer.page.file.save;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmeza.app.clone.R;
import com.quavetia.app.AppHost;
import com.quavetia.app.transfer.Peer;
import com.quavetia.app.transfer.bo.ResDescription;
import com.quavetia.app.transfer.bo.file.FileInfo;
import com.quavetia.app.transfer.db.entity.SessionMessage;
import com.quavetia.app.transfer.db.extra.FileSummary;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.page.file.select.ActivitySelectFile;
import com.quavetia.app.transfer.page.session.ActivitySession;
import com.quavetia.app.transfer.repo.SessionRepo;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Issue 6: a file message from the peer (built as the app's sendFiles builds it), its download
 * into external storage and opening a downloaded file through the FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class FileReceiveTest {

    /**
     * Created for each test instance and stopped in tearDown.
     */
    private final Peer peer = Peer.start("Huawei", "P40", "peer");

    @BeforeClass
    public static void backend() {
        AppHost.backend();
    }

    @After
    public void tearDown() {
        peer.stop();
        AppHost.shutDown();
        // Clears any RxJava plugin hooks a test installed so they do not carry over into later
        // tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void fileMessageShowsCountAndTotalSize() {
        ActivitySession session = peer.openSession(Peer.launchApp());
        // 1024 + 2048 = 3072 bytes, shown as 3.0KB with the count 2.
        sendFiles(info("DCIM/a.txt", 1024), info("Download/b.pdf", 2048));

        View row = fileRow(session);
        assertEquals("2 文件，3.0KB", text(row, R.id.tip_info_files));
        assertEquals("点击查看 / 导入", text(row, R.id.msg_tip_bottom));
    }

    @Test
    public void filesAreDownloadedSizeCheckedAndPlacedAndShortOneFails() throws IOException {
        File ext = Environment.getExternalStorageDirectory();
        // b's path is already taken here, so the download is expected to go to
        // transfer_receive/b.txt and leave this file as it is.
        File taken = write(new File(ext, "Download/b.txt"), "mine");   // this phone has a file there
        FileInfo a = serve(info("DCIM/peer/a.txt", 5), "hello");
        FileInfo b = serve(info("Download/b.txt", 6), "peer b");
        // Declares 100 bytes but serves the 9 bytes of this string, so the download is expected to
        // fail its size check.
        FileInfo c = serve(info("Music/c.mp3", 100), "only 10 b");      // comes up short
        ActivitySession session = peer.openSession(Peer.launchApp());
        long id = sendFiles(a, b, c);

        ActivityFileDownload page = openDownload(session, id);
        RecyclerView rows = page.findViewById(R.id.recyclerview);
        assertEquals("未下载", text(rows.getChildAt(0), R.id.item_file_path));
        assertEquals("点击下载", text(rows.getChildAt(0), R.id.state_tip));
        // Taps all three rows, so the three downloads run together.
        for (int i = 0; i < 3; i++) AppHost.tap(rows.getChildAt(i));
        // Polls until no download is running and the error dialog from c's failure is up.
        AppHost.waitFor(() -> !page.vModelFileDownload.isDownloading()
                && page.getSupportFragmentManager().findFragmentByTag("error-tip") != null);

        File placedA = new File(ext, "DCIM/peer/a.txt");
        File placedB = new File(ext, "transfer_receive/b.txt");
        assertEquals("hello", read(placedA));
        assertEquals("peer b", read(placedB));
        assertEquals("mine", read(taken));
        // The short file is not left at its target path.
        assertFalse(new File(ext, "Music/c.mp3").exists());
        assertEquals("已下载: " + placedA.getAbsolutePath(), text(rows.getChildAt(0), R.id.item_file_path));
        assertEquals("已下载: " + placedB.getAbsolutePath(), text(rows.getChildAt(1), R.id.item_file_path));
        assertEquals("点击打开", text(rows.getChildAt(1), R.id.state_tip));
        assertEquals("未下载", text(rows.getChildAt(2), R.id.item_file_path));
        assertEquals("下载失败", dialogText(page, "error-tip"));

        // Stored with the message: how many are downloaded, and where.
        SessionMessage stored = SessionRepo.get().getMessageById(id);
        // Only a and b count as downloaded.
        assertEquals(2, new Gson().fromJson(stored.getSimpleData(), FileSummary.class).getDownloadCount());
        List<FileInfo> files = new Gson().fromJson(SessionRepo.get().getExtra(stored),
                new TypeToken<List<FileInfo>>() { }.getType());
        // The stored file list keeps each placed path, and null for the failed file.
        assertEquals(placedB.getAbsolutePath(), files.get(1).getStorePath());
        assertNull(files.get(2).getStorePath());
        String extra = SessionRepo.get().getExtra(stored);
        // Updating with a null extra rewrites only the message row; the check after it confirms
        // the stored list is unchanged.
        SessionRepo.get().updateMessage(stored, null);      // the row alone: its file list stays
        assertEquals(extra, SessionRepo.get().getExtra(stored));

        // Nothing runs any more, so Back leaves.
        page.onBackPressed();
        // Back is only expected to finish the screen once nothing is downloading.
        assertTrue(page.isFinishing());
    }

    @Test
    public void downloadedFileOpensThroughFileProviderWithItsType() throws IOException {
        FileInfo a = serve(info("Documents/note.txt", 5), "hello");
        ActivitySession session = peer.openSession(Peer.launchApp());
        ActivityFileDownload page = openDownload(session, sendFiles(a));
        RecyclerView rows = page.findViewById(R.id.recyclerview);
        AppHost.tap(rows.getChildAt(0));
        // The state text changes once the file is placed.
        AppHost.waitFor(() -> "点击打开".equals(text(rows.getChildAt(0), R.id.state_tip)));

        // No viewer on the phone: the user is told which type cannot be opened.
        shadowOf(AppHost.app()).checkActivities(true);
        AppHost.tap(rows.getChildAt(0));
        assertEquals("未找到打开 txt 文件的应用", dialogText(page, "error-tip"));
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

        // Back to the default, where started activities are recorded without being resolved.
        shadowOf(AppHost.app()).checkActivities(false);
        AppHost.tap(rows.getChildAt(0));
        Intent view = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        // The content URI is built from the file's place under external storage, here
        // Documents/note.txt.
        assertEquals("content://com.obmeza.app.clone.fileprovider/external/Documents/note.txt", uri.toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The FileProvider derives the type from the .txt extension.
        assertEquals("text/plain", AppHost.app().getContentResolver().getType(uri));
        // Reading through the resolver shows the URI serves the downloaded bytes.
        try (InputStream in = AppHost.app().getContentResolver().openInputStream(uri)) {
            assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), readAll(in));
        }
    }

    @Test
    public void filesDownloadedTogetherAllStayDownloaded() {
        ActivitySession session = peer.openSession(Peer.launchApp());
        // Whether downloads finish at the same moment is a matter of timing: several rounds.
        for (int round = 0; round < 6; round++) {
            FileInfo[] files = new FileInfo[8];
            // Each round uses its own directory r0 to r5, so earlier rounds' files never take the
            // new paths.
            for (int i = 0; i < files.length; i++) files[i] = serve(info("DCIM/r" + round + "/" + i + ".txt", 5), "hello");
            long id = sendFiles(files);
            ActivityFileDownload page = openDownload(session, id);
            RecyclerView rows = page.findViewById(R.id.recyclerview);
            for (int i = 0; i < files.length; i++) rows.getChildAt(i).performClick();
            // All eight downloads must finish before the screen closes and the state is read back
            // from a new screen.
            AppHost.waitFor(() -> !page.vModelFileDownload.isDownloading());
            page.finish();

            ActivityFileDownload again = openDownload(session, id);
            List<String> states = new ArrayList<>();
            RecyclerView shown = again.findViewById(R.id.recyclerview);
            for (int i = 0; i < shown.getChildCount(); i++) states.add(text(shown.getChildAt(i), R.id.state_tip));
            // Each row reopened from storage must show the downloaded state; one lost update would
            // leave a row behind.
            assertEquals(Collections.nCopies(files.length, "点击打开"), states);
            again.finish();
        }
    }

    @Test
    public void downloadCancelledAtItsFirstChunkEndsWithoutAnError() {
        ActivitySession session = peer.openSession(Peer.launchApp());
        FileInfo big = info("Download/big.bin", 70000);
        // 70000 bytes are served so the transfer needs more than its first chunk.
        peer.serve(big.getPath(), new byte[70000]);
        ResDescription res = ResDescription.defaultRes(big.getPath());
        res.setHandlerType(1);
        List<byte[]> chunks = new ArrayList<>();
        // Collects the chunks that arrive and any crashes while the download is cancelled at its
        // first chunk; one chunk and no crashes are expected.
        List<Throwable> crashes = AppHost.cancelAtFirstChunk(() -> session.vModelSession.download(res), chunks);
        assertEquals(1, chunks.size());
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void messageThatNoLongerExistsClosesTheDownloadScreen() {
        // No message has this id, so the screen finishes as soon as it starts.
        ActivityFileDownload page = AppHost.start(new Intent(AppHost.app(), ActivityFileDownload.class)
                .putExtra("messageId", 4242L));
        assertTrue(page.isFinishing());
    }

    @Test
    public void downloadLeftByRotatingEndsWithTheOldScreen() {
        FileInfo a = serve(info("Download/r.txt", 5), "hello");
        peer.openSession(Peer.launchApp());
        long id = sendFiles(a);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityFileDownload screen = AppHost.start(
                new Intent(AppHost.app(), ActivityFileDownload.class).putExtra("messageId", id));
        RecyclerView rows = screen.findViewById(R.id.recyclerview);
        AppHost.waitFor(() -> rows.getChildCount() == 1);
        VModelFileDownload model = screen.vModelFileDownload;
        // The model's current list, on which the test holds the lock below.
        List<FileInfo> files = model.data.getValue();
        // Holding the list keeps the download from storing its file until the screen has turned.
        synchronized (files) {
            AppHost.tap(rows.getChildAt(0));
            // Downloading, yet blocked from storing while the test holds the list.
            assertTrue(model.isDownloading());
            AppHost.recreate(screen);
            // Recreating ends the download that the old screen started, even before it stored its
            // file.
            assertFalse(model.isDownloading());
        }
    }

    @Test
    public void filesSelectedBeforeRotatingCanStillBeSent() throws IOException {
        write(new File(Environment.getExternalStorageDirectory(), "pick.txt"), "hello");
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivitySelectFile screen = AppHost.start(new Intent(AppHost.app(), ActivitySelectFile.class));
        RecyclerView rows = screen.findViewById(R.id.import_file_list);
        // vMenuSendSure is null until the options menu is created, so the test waits for it as
        // well as the rows.
        AppHost.waitFor(() -> rows.getChildCount() > 0 && screen.vMenuSendSure != null);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("pick.txt".equals(text(rows.getChildAt(i), R.id.item_file_name))) AppHost.tap(rows.getChildAt(i));
        }
        assertTrue(screen.vMenuSendSure.isEnabled());

        // The rotated screen must keep the selection, showing count 1 and an enabled send action.
        ActivitySelectFile rotated = AppHost.recreate(screen);
        AppHost.waitFor(() -> rotated.vMenuSendSure != null);
        assertTrue(rotated.vMenuSendSure.isEnabled());
        assertEquals("确定发送(1)", rotated.vMenuSendSure.getTitle().toString());
    }

    // ---- the peer's side ----

    /** A file of the sender, at the same place under its external storage as this phone's. */
    private static FileInfo info(String relative, long size) {
        // The absolute path under external storage is the same on both phones, so a download aims
        // at the same place on this one.
        File file = new File(Environment.getExternalStorageDirectory(), relative);
        FileInfo info = new FileInfo();
        info.setPath(file.getAbsolutePath());
        info.setName(file.getName());
        info.setSize(size);
        // A fixed timestamp keeps the records the same in every run.
        info.setTimestamp(1700000000000L);
        return info;
    }

    private FileInfo serve(FileInfo info, String content) {
        peer.serve(info.getPath(), content.getBytes(StandardCharsets.UTF_8));
        return info;
    }

    /** VModelSession.sendFiles' message from the peer; returns its id in this app's store. */
    private long sendFiles(FileInfo... files) {
        // Count and total size are summed from the declared sizes, not from the bytes served.
        FileSummary summary = new FileSummary();
        summary.setCount(files.length);
        for (FileInfo f : files) summary.setTotalSize(summary.getTotalSize() + f.getSize());
        // The count before sending lets the poll spot the new message, taken as the one at index
        // before.
        int before = SessionRepo.get().getMessageList(peer.sessionId()).size();
        Gson gson = new Gson();
        peer.send(MessageType.file, gson.toJson(summary), gson.toJson(Arrays.asList(files)));
        List<SessionMessage> list = new ArrayList<>();
        AppHost.waitFor(() -> {
            list.clear();
            list.addAll(SessionRepo.get().getMessageList(peer.sessionId()));
            return list.size() > before;
        });
        // Returns the id under which this app stored the message, as the download screen's
        // messageId extra expects it.
        return list.get(before).getNonSenseId();
    }

    // ---- the user's steps ----

    private static View fileRow(ActivitySession session) {
        // The last laid-out child that has the files tip is taken as the newest file row.
        RecyclerView list = session.findViewById(R.id.session_message_list);
        View[] row = new View[1];
        AppHost.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.tip_info_files) != null) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Taps the newest file row; storage permission is granted, as the user would when asked. */
    private static ActivityFileDownload openDownload(ActivitySession session, long id) {
        // Granted ahead of the tap so the download screen finds the permissions already held.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.tap(fileRow(session).findViewById(R.id.msg_container));
        ActivityFileDownload page = AppHost.follow();
        // Confirms the tapped row opened the expected message.
        assertEquals(id, page.getIntent().getLongExtra("messageId", -1));
        RecyclerView rows = page.findViewById(R.id.recyclerview);
        // Waits until every adapter item has a laid-out row, so callers can index rows by
        // position.
        AppHost.waitFor(() -> rows.getChildCount() == page.adapter.getItemCount() && rows.getChildCount() > 0);
        return page;
    }

    private static String dialogText(ActivityFileDownload page, String tag) {
        Fragment dialog = page.getSupportFragmentManager().findFragmentByTag(tag);
        // null when the dialog is missing or has no view yet.
        return dialog == null || dialog.getView() == null ? null : text(dialog.getView(), R.id.error_message);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static File write(File file, String content) throws IOException {
        // Creates missing parent directories; an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads in 4 KB blocks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
