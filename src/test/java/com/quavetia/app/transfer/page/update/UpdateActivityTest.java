package com.quavetia.app.transfer.page.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.quavetia.app.AppHost;
import com.quavetia.app.base.bo.AppPublishInfo;
import com.quavetia.app.transfer.busyness.server.DTServer;
import com.quavetia.app.transfer.page.uc.UserTab;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStandIn;

/** Issue 7, job 2: the update screen downloads the published APK, checks its MD5 and installs it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    private static BackendStandIn backend;

    @BeforeClass
    public static void backend() {
        backend = AppHost.backend();
    }

    @After
    public void tearDown() {
        backend.unpublish();
        AppHost.shutDown();
        // Undoes the io scheduler handler installed in leavingTheScreenStopsItsDownload. Without
        // it, later downloads would be queued on a TestScheduler that is never advanced, and they
        // would never run.
        RxJavaPlugins.reset();
    }

    @Test
    public void downloadCancelledAtItsFirstChunkEndsWithoutAnError() {
        // Only archiveUrl is taken from the returned AppPublishInfo JSON. The 70000 zero bytes
        // give the stream enough data to deliver more than one chunk.
        String url = new Gson().fromJson(backend.publish(200, "2.0.0", "修复问题", 2, new byte[70000]),
                AppPublishInfo.class).getArchiveUrl();
        List<byte[]> chunks = new ArrayList<>();
        List<Throwable> crashes = AppHost.cancelAtFirstChunk(() -> DTServer.get().generalDownload(url), chunks);
        // Exactly one chunk arrives, so cancelling inside the first chunk stops any further ones.
        // The empty crash list shows that the cancel is not reported as an error.
        assertEquals(1, chunks.size());
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void leavingTheScreenStopsItsDownload() {
        backend.publish(200, "2.0.0", "修复问题", 2, new byte[70000]);
        // publishFlag 2 makes the welcome page start UpdateActivity on top of MainActivity, so
        // start() returns the update screen.
        UpdateActivity update = UserTab.start();
        // The download is held before it runs, so it is still going when the screen is closed.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        update.btnDownload.performClick();
        // The request exists but has not run, because the TestScheduler holds it.
        assertFalse(update.downloadRequest.isDisposed());
        AppHost.shutDown();
        assertTrue(update.downloadRequest.isDisposed());
    }

    @Test
    public void downloadsChecksMd5AndStartsInstaller() throws Exception {
        byte[] apk = new byte[70000];
        for (int i = 0; i < apk.length; i++) {
            // Fills the array with a varying pattern, so a truncated or altered copy fails the
            // byte comparison. For example, i = 9 gives 279, stored as the byte 23.
            apk[i] = (byte) (i * 31);
        }
        backend.publish(200, "2.0.0", "修复问题", 2, apk);
        UpdateActivity update = UserTab.start();
        // Drops the activities started during launch, so the later getNextStartedActivity calls
        // see only what the download starts.
        shadowOf(AppHost.app()).clearNextStartedActivities();

        // The server now streams other bytes than the published MD5 describes.
        backend.publish(200, "2.0.0", "修复问题", 2, "not the published apk".getBytes(StandardCharsets.UTF_8));
        // The second publish keeps the path /archive/200/update.apk, because that path depends
        // only on verCode. The screen's saved URL therefore now streams bytes that do not match
        // the MD5 it holds.
        update.btnDownload.performClick();
        AppHost.waitFor(() -> "下载错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the MD5 mismatch the button is shown again, so the user can retry.
        assertEquals(View.VISIBLE, update.btnDownload.getVisibility());
        assertNull("nothing installed", shadowOf(AppHost.app()).getNextStartedActivity());

        backend.publish(200, "2.0.0", "修复问题", 2, apk);
        update.btnDownload.performClick();
        Intent[] install = new Intent[1];
        // A one-element array lets the lambda hand the started Intent back out of waitFor.
        AppHost.waitFor(() -> (install[0] = shadowOf(AppHost.app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.obmeza.app.clone.fileprovider", install[0].getData().getAuthority());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider's app_archive root is getExternalFilesDir("app_archive") (res/xml/file_paths.xml).
        assertEquals("/app_archive/dt_update.apk", install[0].getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(
                new File(AppHost.app().getExternalFilesDir("app_archive"), "dt_update.apk").toPath()));
    }
}
