/*
 * Checks the Home tab in three ways. The QR image has to decode to the ServerInfo key of the
 * running transfer service. A tap on the card has to redraw the image with a new code. A
 * connecting dialog created without a found peer has to toast an error and dismiss itself. decode
 * reads the bitmap back through Peer.read, then undoes base64, AES and JSON in that order. Each
 * test starts MainActivity afresh, and AppHost.shutDown runs after it.
 */
package com.quavetia.app.transfer.page.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obmeza.app.clone.R;
import com.quavetia.app.AppHost;
import com.quavetia.app.transfer.MainActivity;
import com.quavetia.app.transfer.Peer;
import com.quavetia.app.transfer.MainActivityTest;
import com.quavetia.app.transfer.bo.ServerInfo;
import com.quavetia.app.transfer.service.transfer.ITransferService;
import com.quavetia.app.transfer.utils.SecurityUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 2, job 5: Home shows this phone's connection QR code; tapping the card renews it. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @BeforeClass
    public static void backend() {
        AppHost.backend();
    }

    @After
    public void tearDown() {
        AppHost.shutDown();
    }

    @Test
    public void homeShowsTheRunningServersQrCodeAndTheCardRenewsIt() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        // The service held by the view model at start; its key is what the QR code must carry.
        ITransferService server = main.homeViewModel.transferService.getValue();
        ServerInfo shown = decode(main);
        assertEquals(server.getKey(), shown);
        assertEquals(Collections.singletonList("127.0.0.1"), shown.getIps());
        assertEquals(shown.getDevice().toString(),
                ((TextView) main.findViewById(R.id.local_device_info)).getText().toString());

        // The tap renews the code, and idle lets that work finish before the image is read again.
        main.findViewById(R.id.local_info_layout).performClick();
        AppHost.idle();
        ServerInfo renewed = decode(main);
        // The renewed info still equals the same key while its code bytes differ, compared by
        // content with Arrays.equals.
        assertEquals(server.getKey(), renewed);
        assertFalse(Arrays.equals(shown.getCode(), renewed.getCode()));
    }

    @Test
    public void connectDialogWithoutTheFoundPeerToastsAndCloses() {
        MainActivity main = MainActivityTest.startMain();
        // null stands for the missing found peer. Showing the dialog under the "connecting" tag
        // lets the test look it up afterwards.
        DialogConnecting.create(main.homeViewModel.getLocal(), null)
                .show(main.getSupportFragmentManager(), "connecting");
        // idle runs the dialog's start, which must post the error toast and remove the fragment so
        // the tag lookup returns null.
        AppHost.idle();
        assertEquals("连接请求错误", ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("connecting"));
    }

    /** Reads the QR code on screen as a scanning phone does (HomeFragment.onActivityResult). */
    private static ServerInfo decode(MainActivity main) throws Exception {
        ImageView qr = main.findViewById(R.id.local_info);
        // Fails at once if the image is not yet a bitmap, e.g. before any QR code was drawn.
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        // The scanned text is base64 of AES-encrypted UTF-8 JSON, so it is undone in reverse
        // order: base64, then AES, then Gson into ServerInfo.
        String text = Peer.read(((BitmapDrawable) qr.getDrawable()).getBitmap());
        byte[] json = SecurityUtil.aesDecode(null, SecurityUtil.base64(text));
        return new Gson().fromJson(new String(json, StandardCharsets.UTF_8), ServerInfo.class);
    }
}
