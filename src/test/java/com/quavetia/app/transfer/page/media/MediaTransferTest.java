/*
 * Drives media sending and receiving on the session screen. The phone's media is a FakeMediaStore
 * installed before each test, and the other phone is a Peer created per test instance and stopped
 * after it. The picker test fills the store, opens MatisseActivity from the input panel and checks
 * listing, the GIF refusal and the two-item result. The send test passes that result to the view
 * model directly and checks the message on both phones and the peer's downloads. The remaining
 * tests have the peer send image messages built with receive and item, then check the save screen,
 * gallery, pager, saving into the store, restoring after the activity is killed, and an unknown
 * message id.
 */
package com.quavetia.app.transfer.page.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmeza.app.clone.R;
import com.quavetia.app.AppHost;
import com.quavetia.app.matisse.Matisse;
import com.quavetia.app.matisse.internal.entity.Item;
import com.quavetia.app.matisse.ui.MatisseActivity;
import com.quavetia.app.transfer.Peer;
import com.quavetia.app.transfer.bo.image.ImageData;
import com.quavetia.app.transfer.busyness.transfer.session.MessagePack;
import com.quavetia.app.transfer.db.extra.ImageSummary;
import com.quavetia.app.transfer.enums.MessageState;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.page.auth.ActivityAuthorizeGuide;
import com.quavetia.app.transfer.page.media.gallary.ActivityImageGallery;
import com.quavetia.app.transfer.page.media.save.ActivityMediaSave;
import com.quavetia.app.transfer.page.session.ActivitySession;
import com.quavetia.app.transfer.repo.SessionRepo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 12: images and videos picked with the picker go out as one image message; a received one
 * opens the grid of received media with its pager preview, and saving pulls each item from the
 * peer into MediaStore. The phone's MediaStore is a {@link FakeMediaStore}; the other phone is a
 * {@link Peer}. Sending is behind the purchase check: the send test calls the code it guards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class MediaTransferTest {

    /**
     * Seeded random bytes, so the contents repeat on every run. The lengths fix the shown sizes:
     * 3000/1024 ≈ 2.93 shows as 2.9KB, and 70000/1024 ≈ 68.36 shows as 68.4KB.
     */
    private static final byte[] PHOTO = bytes(3000, 1);
    private static final byte[] CLIP = bytes(70000, 2);

    /**
     * A field initializer, so JUnit's fresh instance per test gives each test its own peer, which
     * tearDown stops.
     */
    private final Peer peer = Peer.start("Huawei", "P40", "peer");
    private FakeMediaStore store;

    @BeforeClass
    public static void backend() {
        AppHost.backend();
    }

    @Before
    public void setUp() {
        // Runs before each test, so every test begins with no rows and no stored files.
        store = FakeMediaStore.install();
    }

    @After
    public void tearDown() {
        peer.stop();
        AppHost.shutDown();
    }

    @Test
    public void pickerListsPhoneMediaRefusesSmallGifAndReturnsTwoPicked() {
        // The rows go in as photo, gif, clip, so their ids rise in that order. The clip's 95000 ms
        // is 95 s, shown as 01:35.
        long photo = store.put("photo.jpg", "image/jpeg", "Camera", 0, PHOTO);
        store.put("small.gif", "image/gif", "Download", 0, gif(100, 100));
        long clip = store.put("clip.mp4", "video/mp4", "Camera", 95000, CLIP);
        ActivitySession session = peer.openSession(Peer.launchApp());

        ShadowActivity.IntentForResult request = openPicker(session);
        MatisseActivity picker = AppHost.start(request.intent);
        // The picker asks for the storage permission first, and lists once it is granted.
        ShadowActivity.PermissionsRequest ask = shadowOf(picker).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(ask.requestedPermissions));
        // The grant is recorded before the result is replayed, so a permission check made while
        // handling the result sees it as held. Robolectric only records the request and never
        // answers it.
        grantStorage();
        picker.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        // Listing loads asynchronously, so the test waits until all three cells are laid out.
        AppHost.waitFor(() -> grid.getChildCount() == 3);
        // Newest first: clip, gif, photo; the video shows its length, the GIF its badge.
        assertEquals("01:35", text(grid.getChildAt(0), R.id.video_duration));
        assertTrue(grid.getChildAt(0).findViewById(R.id.video_duration).isShown());
        assertTrue(grid.getChildAt(1).findViewById(R.id.gif).isShown());
        assertFalse(grid.getChildAt(2).findViewById(R.id.gif).isShown());
        assertEquals("确定", text(picker, R.id.button_apply));
        // Nothing is selected yet, so apply is disabled and its label carries no count.
        assertFalse(picker.findViewById(R.id.button_apply).isEnabled());

        // The GIF is 100 x 100, below the picker's minimum, so the check is refused with a toast
        // and the count stays empty.
        AppHost.tap(grid.getChildAt(1).findViewById(R.id.check_view));
        assertEquals("GIF 尺寸不能小于 320 x 320 像素，大小不能超过 5.0M", ShadowToast.getTextOfLatestToast());
        assertEquals("确定", text(picker, R.id.button_apply));

        // The photo is tapped before the clip, and the result later lists them in that same order.
        AppHost.tap(grid.getChildAt(2).findViewById(R.id.check_view));
        AppHost.tap(grid.getChildAt(0).findViewById(R.id.check_view));
        assertEquals("确定(2)", text(picker, R.id.button_apply));
        AppHost.tap(picker.findViewById(R.id.button_apply));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Back on the session screen the result reaches FragSession's media branch, whose gate
        // sends this unpaid phone to the unlock screen and leaves the selection for the guarded code.
        shadowOf(session).receiveResult(request.intent, Activity.RESULT_OK, null);
        AppHost.idle();
        assertEquals(ActivityAuthorizeGuide.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        // obtainResult hands the selection back once: the second call returns null, so whoever
        // handles the result has to read it exactly once.
        List<Item> picked = Matisse.obtainResult();
        assertEquals(Arrays.asList(photo, clip), Arrays.asList(picked.get(0).id, picked.get(1).id));
        assertEquals(Arrays.asList("photo.jpg", "image/jpeg", (long) PHOTO.length, "Camera"),
                Arrays.asList(picked.get(0).displayName, picked.get(0).mimeType, picked.get(0).size, picked.get(0).albumName));
        assertEquals(Arrays.asList("clip.mp4", "video/mp4", (long) CLIP.length, 95000L),
                Arrays.asList(picked.get(1).displayName, picked.get(1).mimeType, picked.get(1).size, picked.get(1).duration));
        assertNull(Matisse.obtainResult());
    }

    @Test
    public void twoPickedItemsMakeOneImageMessageOnBothPhonesAndThePeerPullsThem() {
        store.put("photo.jpg", "image/jpeg", "Camera", 0, PHOTO);
        store.put("clip.mp4", "video/mp4", "Camera", 95000, CLIP);
        ActivitySession session = peer.openSession(Peer.launchApp());
        List<Item> picked = pickAll(session);

        // Behind the purchase check: what FragSession does with the picker's result.
        List<ImageData> images = new ArrayList<>();
        // Converting each picker Item with ImageData.from is the step the purchase gate would
        // otherwise run.
        for (Item item : picked) images.add(ImageData.from(item));
        // Before it is sent, the phone's media is not offered to the peer: its download fails.
        String photoUri = images.get(0).getContentUri().toString();
        assertThrows(RuntimeException.class, () -> peer.download(0, photoUri));
        session.vModelSession.sendImages(images);

        String sid = peer.sessionId();
        // Waits both for the peer to hold one received pack and for the stored message to reach
        // sendSuccess, because the row text checked next depends on that state.
        AppHost.waitFor(() -> peer.received.size() == 1
                && SessionRepo.get().getMessageList(sid).get(0).getState() == MessageState.sendSuccess);
        View row = mediaRow(session);
        // One image of 3000 bytes and one video of 70000 bytes, each shown in KB with one decimal.
        assertEquals("1 图片，2.9KB", text(row, R.id.tip_info_img));
        assertEquals("1 视频，68.4KB", text(row, R.id.tip_info_video));
        assertEquals("已发送，点击查看", text(row, R.id.msg_tip_bottom));

        MessagePack pack = peer.received.get(0);
        assertEquals(MessageType.image, pack.message.getType());
        // The simple data is an ImageSummary in JSON: one image, one video, and byte totals equal
        // to the two array lengths.
        ImageSummary summary = new Gson().fromJson(pack.message.getSimpleData(), ImageSummary.class);
        assertEquals(Arrays.asList(1, 1, (long) PHOTO.length, (long) CLIP.length), Arrays.asList(
                summary.getImgCount(), summary.getVideoCount(), summary.getImgBytes(), summary.getVideoBytes()));
        // pack.extra carries the ImageData list as JSON. The TypeToken keeps the element type that
        // Gson would otherwise lose to generic erasure.
        List<ImageData> sent = new Gson().fromJson(pack.extra, new TypeToken<List<ImageData>>() {
        }.getType());
        assertEquals(Arrays.asList("photo.jpg", "clip.mp4"), Arrays.asList(sent.get(0).getDisplayName(), sent.get(1).getDisplayName()));
        // Once sent, each content uri is offered to the peer and yields exactly the bytes stored
        // with put.
        assertArrayEquals(PHOTO, peer.download(0, sent.get(0).getContentUri().toString()));
        assertArrayEquals(CLIP, peer.download(0, sent.get(1).getContentUri().toString()));

        // The sent row opens this phone's own gallery of them: the grid, then the pager.
        AppHost.tap(row.findViewById(R.id.msg_container));
        ActivityImageGallery gallery = AppHost.follow();
        RecyclerView grid = gallery.findViewById(R.id.image_grid);
        // The gallery fills its grid asynchronously, so the test waits for both cells.
        AppHost.waitFor(() -> grid.getChildCount() == 2);
        assertEquals("01:35", text(grid.getChildAt(1), R.id.video_duration));
        // Tapping the second thumbnail opens the preview fragment at page 2 of 2. Its resumed page
        // is the video, which has to show the play button.
        AppHost.tap(grid.getChildAt(1).findViewById(R.id.media_thumbnail));
        Fragment preview = gallery.getSupportFragmentManager().findFragmentByTag("preview");
        assertEquals("2 / 2", text(preview.requireView(), R.id.page_info_index));
        assertTrue(currentPage(preview).findViewById(R.id.video_play_button).isShown());
    }

    @Test
    public void receivedItemOpensTheGridOfReceivedMediaAndThePagerPreview() {
        ActivitySession session = peer.openSession(Peer.launchApp());
        // Items 7 and 8 are only described to this phone; nothing in this test serves their bytes.
        receive(item(7, "photo.jpg", "image/jpeg", PHOTO.length, 0), item(8, "clip.mp4", "video/mp4", CLIP.length, 95000));
        View row = mediaRow(session);
        assertEquals("点击查看 / 导入", text(row, R.id.msg_tip_bottom));

        ActivityMediaSave save = openSave(row);
        RecyclerView grid = save.findViewById(R.id.image_grid);
        // The title counts saved items over all items: 0 of 2 before any saving.
        assertEquals("保存 ( 0/2 )", ((Toolbar) save.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(Arrays.asList("photo.jpg", "2.9KB"), Arrays.asList(
                text(grid.getChildAt(0), R.id.media_name), text(grid.getChildAt(0), R.id.media_size)));
        assertEquals(Arrays.asList("clip.mp4", "68.4KB", "01:35"), Arrays.asList(text(grid.getChildAt(1), R.id.media_name),
                text(grid.getChildAt(1), R.id.media_size), text(grid.getChildAt(1), R.id.video_duration)));
        // The photo has duration 0, so its cell hides the duration view.
        assertFalse(grid.getChildAt(0).findViewById(R.id.video_duration).isShown());

        // A tap on the video opens the pager at it; back returns to the grid.
        AppHost.tap(grid.getChildAt(1));
        Fragment preview = save.getSupportFragmentManager().findFragmentByTag("preview");
        assertEquals("2 / 2", text(preview.requireView(), R.id.page_info_index));
        View page = currentPage(preview);
        assertEquals(Arrays.asList("clip.mp4", "01:35"), Arrays.asList(text(page, R.id.media_name), text(page, R.id.video_duration)));
        ((ViewPager) preview.requireView().findViewById(R.id.preview_pager)).setCurrentItem(0);
        AppHost.idle();
        assertEquals("1 / 2", text(preview.requireView(), R.id.page_info_index));
        assertEquals("photo.jpg", text(currentPage(preview), R.id.media_name));
        // Back closes only the preview fragment; the save screen itself stays open on its grid.
        save.onBackPressed();
        AppHost.idle();
        assertNull(save.getSupportFragmentManager().findFragmentByTag("preview"));
        assertFalse(save.isFinishing());
    }

    @Test
    public void savingPullsEachItemIntoMediaStoreOnceAndMarksSavedAndFailedOnes() {
        // old.jpg is already stored with the same name and 10-byte size as received item 9. The
        // expected savePath for that item is this existing image uri, and no second old.jpg row
        // may appear.
        Uri before = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                store.put("old.jpg", "image/jpeg", "Camera", 0, bytes(10, 3)));   // saved earlier
        ActivitySession session = peer.openSession(Peer.launchApp());
        ImageData photo = item(7, "photo.jpg", "image/jpeg", PHOTO.length, 0);
        ImageData clip = item(8, "clip.mp4", "video/mp4", CLIP.length, 95000);
        // Only the photo and the clip are served. old.jpg counts as saved without any download,
        // and lost.png fails.
        peer.serve(photo.getContentUri().toString(), PHOTO);
        peer.serve(clip.getContentUri().toString(), CLIP);
        // lost.png is not served: its download fails.
        receive(photo, clip, item(9, "old.jpg", "image/jpeg", 10, 0), item(10, "lost.png", "image/png", 500, 0));
        ActivityMediaSave save = openSave(mediaRow(session));

        AppHost.tap(save.findViewById(R.id.btn_select_all));
        // Select all picks all four items, including the one already in the store.
        assertEquals("已选择 4/4，点击下载", text(save, R.id.btn_select_sure));
        AppHost.tap(save.findViewById(R.id.btn_select_sure));
        // The button's text turning into 重选 marks the end of the download run.
        AppHost.waitFor(() -> "重选".equals(text(save, R.id.btn_select_all)));
        // The total covers every selected item: 3000 + 70000 + 10 + 500 = 73510 bytes, and
        // 73510/1024 ≈ 71.79 shows as 71.8KB. Three items count as done and one as failed.
        assertEquals("总计71.8KB，下载进度 3/4\n下载失败 1", text(save, R.id.btn_select_sure));
        assertEquals("保存 ( 3/4 )", ((Toolbar) save.findViewById(R.id.toolbar)).getTitle().toString());

        ContentResolver resolver = AppHost.app().getContentResolver();
        List<String> rows = new ArrayList<>();
        // Ordered by _id, so old.jpg comes first and the saved items follow in save order. old.jpg
        // has a null relative_path because put never sets one.
        try (Cursor c = resolver.query(MediaStore.Files.getContentUri("external"), new String[]{"_id",
                "_display_name", "mime_type", "relative_path", "is_pending"}, null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getString(4));
            }
        }
        // Saved items go under Pictures/Camera or Movies/Camera by media type with is_pending back
        // at 0, and lost.png has no row.
        assertEquals(Arrays.asList("old.jpg image/jpeg null 0", "photo.jpg image/jpeg Pictures/Camera 0",
                "clip.mp4 video/mp4 Movies/Camera 0"), rows);
        // The message's stored extra holds the updated ImageData list in received order, with each
        // item's savePath filled in or left null.
        List<ImageData> stored = new Gson().fromJson(SessionRepo.get().getExtra(
                SessionRepo.get().getMessageList(peer.sessionId()).get(0)), new TypeToken<List<ImageData>>() {
        }.getType());
        // Each savePath is a content uri that reads back the exact bytes the peer served.
        assertArrayEquals(PHOTO, FakeMediaStore.read(resolver, Uri.parse(stored.get(0).getSavePath())));
        assertArrayEquals(CLIP, FakeMediaStore.read(resolver, Uri.parse(stored.get(1).getSavePath())));
        assertEquals(before.toString(), stored.get(2).getSavePath());
        assertNull(stored.get(3).getSavePath());

        // Saved cells show the saved media; only the failed one can be picked again.
        RecyclerView grid = save.findViewById(R.id.image_grid);
        // Indexes 2 and 3 are the already-stored old.jpg and the failed lost.png, each showing its
        // own state in its cell.
        assertTrue(grid.getChildAt(2).findViewById(R.id.saved_image).isShown());
        assertTrue(grid.getChildAt(3).findViewById(R.id.save_image_info_layout).isShown());
        // After the run, select all picks only the failed item, so the count becomes 1/1.
        AppHost.tap(save.findViewById(R.id.btn_select_all));
        assertEquals("已选择 1/1，点击下载", text(save, R.id.btn_select_sure));
    }

    @Test
    public void saveScreenAndGalleryComeBackAfterTheAppWasKilledInPreview() {
        ActivitySession session = peer.openSession(Peer.launchApp());
        receive(item(7, "photo.jpg", "image/jpeg", PHOTO.length, 0), item(8, "clip.mp4", "video/mp4", CLIP.length, 95000));
        mediaRow(session);
        // getNonSenseId is the id the screens expect in the messageId extra.
        long id = SessionRepo.get().getMessageList(peer.sessionId()).get(0).getNonSenseId();
        grantStorage();
        // Both screens are built from the messageId extra alone, outside the session flow, as the
        // system rebuilds them after a kill.
        for (Class<? extends Activity> type : Arrays.asList(ActivityMediaSave.class, ActivityImageGallery.class)) {
            Intent intent = new Intent(AppHost.app(), type).putExtra("messageId", id);
            ActivityController<? extends Activity> killed = Robolectric.buildActivity(type, intent).setup();
            RecyclerView grid = killed.get().findViewById(R.id.image_grid);
            AppHost.waitFor(() -> grid.getChildCount() == 2);
            View cell = grid.getChildAt(1);
            // The preview is opened first, so the saved state is taken with the preview showing.
            AppHost.tap(type == ActivityImageGallery.class ? cell.findViewById(R.id.media_thumbnail) : cell);
            assertTrue(((FragmentActivity) killed.get()).getSupportFragmentManager().findFragmentByTag("preview") != null);
            Bundle state = new Bundle();
            // saveInstanceState before destroy captures the bundle as it would be kept for an
            // activity killed in the background.
            killed.pause().stop().saveInstanceState(state).destroy();

            // setup(state) creates a new activity from that bundle, and its grid has to refill
            // with both items.
            ActivityController<? extends Activity> restored = Robolectric.buildActivity(type, intent).setup(state);
            RecyclerView shown = restored.get().findViewById(R.id.image_grid);
            AppHost.waitFor(() -> shown.getChildCount() == 2);
            restored.pause().stop().destroy();
        }
    }

    @Test
    public void messageThatNoLongerExistsClosesTheSaveScreenAndLeavesTheGalleryEmpty() {
        grantStorage();
        // 4242 matches no stored message. The save screen finishes at once, while the gallery
        // stays open with an empty grid.
        ActivityMediaSave save = AppHost.start(new Intent(AppHost.app(), ActivityMediaSave.class)
                .putExtra("messageId", 4242L));
        assertTrue(save.isFinishing());
        ActivityImageGallery gallery = AppHost.start(new Intent(AppHost.app(), ActivityImageGallery.class)
                .putExtra("messageId", 4242L));
        assertFalse(gallery.isFinishing());
        assertEquals(0, ((RecyclerView) gallery.findViewById(R.id.image_grid)).getChildCount());
    }

    // ---- the user's steps ----

    /** The media tile of the session's input panel; returns the picker's start request. */
    private static ShadowActivity.IntentForResult openPicker(ActivitySession session) {
        // The switch opens the input panel, and input_obj_1_2 is the media tile, which starts the
        // picker for a result.
        AppHost.tap(session.findViewById(R.id.input_object_switch));
        AppHost.tap(session.findViewById(R.id.input_obj_1_2));
        ShadowActivity.IntentForResult request = shadowOf(session).getNextStartedActivityForResult();
        assertEquals(MatisseActivity.class.getName(), request.intent.getComponent().getClassName());
        // Pops the application's next started activity, so a later getNextStartedActivity check,
        // as in the picker test, sees only starts made after this point.
        shadowOf(AppHost.app()).getNextStartedActivity();
        return request;
    }

    /** Picks every item the picker lists, oldest first, applies, and returns what it returned. */
    private static List<Item> pickAll(ActivitySession session) {
        grantStorage();
        ShadowActivity.IntentForResult request = openPicker(session);
        MatisseActivity picker = AppHost.start(request.intent);
        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        AppHost.waitFor(() -> grid.getChildCount() > 0);
        // Walks from the last cell down. The grid lists newest first, so items are picked, and
        // returned, oldest first.
        for (int i = grid.getChildCount() - 1; i >= 0; i--) {
            AppHost.tap(grid.getChildAt(i).findViewById(R.id.check_view));
        }
        AppHost.tap(picker.findViewById(R.id.button_apply));
        // Robolectric does not return the picker's result on its own, so it is delivered to the
        // session by hand, and idle lets the handler run.
        shadowOf(session).receiveResult(request.intent, Activity.RESULT_OK, null);
        AppHost.idle();
        return Matisse.obtainResult();
    }

    /** The peer sends an image message as the app builds one: ImageSummary and the ImageData list. */
    private void receive(ImageData... items) {
        List<ImageData> list = Arrays.asList(items);
        // The summary JSON becomes the message's simple data and the list JSON its extra, the two
        // parts the send test found in a sent pack.
        peer.send(MessageType.image, new Gson().toJson(ImageSummary.from(list)), new Gson().toJson(list));
    }

    /** One of the peer's picked items, as its picker returned it. */
    private static ImageData item(long id, String name, String mimeType, long size, long durationMs) {
        // Every item gets the album Camera.
        return ImageData.from(new Item(id, mimeType, size, name, "Camera", durationMs));
    }

    /** Taps a received media row: the save screen, with its grid filled. */
    private static ActivityMediaSave openSave(View row) {
        grantStorage();
        AppHost.tap(row.findViewById(R.id.msg_container));
        ActivityMediaSave save = AppHost.follow();
        RecyclerView grid = save.findViewById(R.id.image_grid);
        // The grid fills asynchronously; waiting for any cell is enough for the callers' checks.
        AppHost.waitFor(() -> grid.getChildCount() > 0);
        return save;
    }

    /** The view of the preview pager's current page (the one resumed). */
    private static View currentPage(Fragment preview) {
        // The pager's pages are child fragments of the preview, and only the page on screen is
        // resumed.
        for (Fragment page : preview.getChildFragmentManager().getFragments()) {
            if (page.isResumed()) return page.requireView();
        }
        throw new AssertionError("no current page");
    }

    /** The media message row on the session screen (each test has one). */
    private static View mediaRow(ActivitySession session) {
        RecyclerView list = session.findViewById(R.id.session_message_list);
        // A one-element array lets the lambda record the row. The row is the child that has a
        // tip_info_img view, and the last match wins.
        View[] row = new View[1];
        AppHost.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.tip_info_img) != null) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    private static void grantStorage() {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static byte[] bytes(int length, int seed) {
        byte[] bytes = new byte[length];
        // A fixed seed gives the same bytes on every run.
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    /** A real GIF of the given size, as a phone would hold one. */
    private static byte[] gif(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A blank RGB image of the given size, encoded as GIF by ImageIO; only its dimensions
            // matter to the picker's GIF check.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "gif", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
