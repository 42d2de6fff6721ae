/*
 * End-to-end Robolectric tests of the connect-and-chat flow, with a Peer object in the role of the
 * second phone. Each test starts the app with Peer.launchApp and drives it through the private
 * helpers (scan, tap, typeAndSend). It then checks what the views show against what SessionRepo
 * stored and what the peer received. The peer field is built again for each test instance.
 * tearDown stops it and shuts the host down, while AppHost.backend runs once for the whole class.
 * Clicks only take effect after the main looper runs, so every step goes through tap, AppHost.idle
 * or AppHost.waitFor before anything is read.
 */
package com.quavetia.app.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obmeza.app.clone.R;
import com.quavetia.app.AppHost;
import com.quavetia.app.base.bo.net.ResponseEmpty;
import com.quavetia.app.base.page.capture.CaptureActivity2;
import com.quavetia.app.base.page.capture.frag.CaptureFragment;
import com.quavetia.app.transfer.busyness.transfer.SessionFactory;
import com.quavetia.app.transfer.db.entity.Session;
import com.quavetia.app.transfer.db.entity.SessionMessage;
import com.quavetia.app.transfer.enums.MessageState;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.page.main.dashboard.DashboardFragment;
import com.quavetia.app.transfer.page.main.home.DialogConnecting;
import com.quavetia.app.transfer.page.main.home.HomeFragment;
import com.quavetia.app.transfer.page.session.ActivitySession;
import com.quavetia.app.transfer.repo.SessionRepo;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 4: two phones connect by QR code, open a session and exchange text. The app runs from its
 * start (agreement accepted, TransferService hosted); the other phone is a {@link Peer}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi") // a phone's screen: the message list sits above the 340dp input panel
public class QrSessionTest {

    private final Peer peer = Peer.start("Huawei", "P40", "peer");
    /**
     * The peer's label as the app displays it: the three arguments of Peer.start joined by " · ".
     * Several tests compare screen text with this exact string.
     */
    private static final String PEER_DEVICE = "Huawei · P40 · peer";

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
    public void scanShowsFoundPeerOrNoConnectInfoAndCancelClears() {
        MainActivity main = Peer.launchApp();
        HomeFragment home = Peer.home(main);

        // scan runs the whole scanner and hands its result back to main. The home fragment has
        // already reacted to the decoded text by the time it returns.
        scan(main, peer.qrText());
        assertEquals(View.VISIBLE, home.vFindDevice.getVisibility());
        assertEquals(View.GONE, home.vLocalInfoLayout.getVisibility());
        assertEquals(PEER_DEVICE, home.vFindDeviceInfo.getText().toString());

        // Cancel must swap the two panels back: the found-device panel hidden and the local info
        // shown again.
        tap(main.findViewById(R.id.btn_connect_cancel));
        assertEquals(View.GONE, home.vFindDevice.getVisibility());
        assertEquals(View.VISIBLE, home.vLocalInfoLayout.getVisibility());

        // Not base64, and base64 that is no peer's: both are no connect info.
        for (String other : Arrays.asList("https://example.com/x", "aGVsbG8gd29ybGQ=")) {
            // Each text here decodes from the QR code but carries no peer, so the app shows the
            // "tip" dialog and leaves the found-device panel hidden.
            scan(main, other);
            DialogFragment tip = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tip");
            assertEquals("未发现连接信息", ((TextView) tip.requireView().findViewById(R.id.error_message)).getText().toString());
            assertEquals(View.GONE, home.vFindDevice.getVisibility());
            // The dialog is dismissed so that the next pass's findFragmentByTag("tip") returns
            // that pass's own dialog, not the old one.
            tip.dismiss();
        }
    }

    @Test
    public void connectButtonConnectsAndBothOpenTheSameSession() {
        MainActivity main = Peer.launchApp();
        // The first address the peer lists does not answer: the next one is tried.
        peer.info.setIps(Arrays.asList("127.0.0.2", "127.0.0.1"));
        // The scan comes after setIps so the QR text carries both addresses, the dead one first.
        scan(main, peer.qrText());

        // The dialog as it first shows, before the looper delivers the peer's answer.
        main.findViewById(R.id.btn_connect_build).performClick();
        // executePendingTransactions shows the dialog without idling the looper. With tap, the
        // looper would run, the connection could complete, and the first "connecting" state could
        // no longer be observed.
        main.getSupportFragmentManager().executePendingTransactions();
        DialogConnecting dialog = (DialogConnecting) main.getSupportFragmentManager().findFragmentByTag("connecting");
        View dialogView = dialog.requireView();
        assertEquals(PEER_DEVICE, ((TextView) dialogView.findViewById(R.id.connection_title)).getText().toString());
        assertEquals("正在连接", ((TextView) dialogView.findViewById(R.id.status_tip)).getText().toString());

        // Takes the session screen the connection opened; its "session-id" extra must be the id
        // the peer holds.
        ActivitySession session = AppHost.follow();
        String sid = session.getIntent().getStringExtra("session-id");
        assertEquals(peer.sessionId(), sid);
        Session stored = SessionRepo.get().getSessionById(sid);
        // The stored name joins the peer's third, first and second arguments with hyphens.
        assertEquals("peer-Huawei-P40", stored.getRemoteName());
        assertEquals(peer.info.getPort(), stored.getRemotePort());
        assertEquals("127.0.0.1", stored.getRemoteIpLast());
        // The session screen's own code is the one the peer stored for the app, not the peer's.
        assertArrayEquals(SessionFactory.remoteServer(peer.session()).getCode(), session.vModelSession.local().getCode());
        assertArrayEquals(peer.info.getCode(), session.vModelSession.remote().getCode());
        assertEquals("Huawei/P40", text(session, R.id.frag_session_title));
        assertEquals("连接请求已发出", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, Peer.home(main).vFindDevice.getVisibility());
        // The connecting dialog must be gone: either still mid-removal or already detached,
        // depending on whether its transaction has run yet.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
    }

    @Test
    public void connectToUnreachablePeerToastsConnectFail() {
        MainActivity main = Peer.launchApp();
        scan(main, peer.qrText());
        // The QR text was read while the peer was up; stopping it now makes the connect attempt
        // fail rather than the scan.
        peer.stop();

        tap(main.findViewById(R.id.btn_connect_build));
        String fail = main.getString(R.string.toast_connect_fail);
        // The failure arrives asynchronously, so the test polls for the toast instead of reading
        // it once.
        AppHost.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        // On failure no session screen is started and no session row is written.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        assertTrue(SessionRepo.get().getAllSession().isEmpty());
    }

    @Test
    public void closingTheAppWhileConnectingLeavesNoCallbackToCrashIt() throws Exception {
        // An Rx error with nowhere to go ends the app on a phone (no handler is set).
        List<Throwable> crashes = new ArrayList<>();
        // Errors are collected here rather than left to RxJava's default handling, so a late
        // callback shows up as an entry in crashes.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            MainActivity main = Peer.launchApp();
            // The peer's port takes the request but does not answer until the app is closed.
            try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
                // Port 0 picks a free port. The socket accepts connections through its backlog of
                // 50 but never reads or answers, so the app's request stays pending until
                // shutDown.
                peer.info.setPort(silent.getLocalPort());
                scan(main, peer.qrText());
                main.findViewById(R.id.btn_connect_build).performClick();
                main.getSupportFragmentManager().executePendingTransactions();
                // The host is shut down while the request is still pending; leaving the try block
                // then closes the socket under that request.
                AppHost.shutDown();
            }
            // Waits two seconds of wall time so any late callback from the abandoned request has a
            // chance to fire.
            long end = System.currentTimeMillis() + 2000;
            AppHost.waitFor(() -> System.currentTimeMillis() > end);
            // Compared with an empty list so that any error caught is printed in the failure
            // message.
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            // Restores RxJava's global hooks so later tests in the same JVM keep the default
            // handling.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void textGoesBothWaysInOrderWithStateAndEmptyInputSendsNothing() {
        MainActivity main = Peer.launchApp();
        ActivitySession session = peer.openSession(main);
        String sid = peer.sessionId();

        typeAndSend(session, "你好");
        // Waiting for the peer to receive before it replies keeps the three messages in a fixed
        // order: sent, received, sent.
        AppHost.waitFor(() -> peer.received.size() == 1);
        peer.send(MessageType.text, "收到", null);
        AppHost.waitFor(() -> rowTexts(session).size() == 2);
        typeAndSend(session, "再见");
        // states covers every stored message in order, the peer's one included, so three
        // sendSuccess means both sends and the receipt were all recorded.
        AppHost.waitFor(() -> peer.received.size() == 2 && states(sid).equals(
                Arrays.asList(MessageState.sendSuccess, MessageState.sendSuccess, MessageState.sendSuccess)));

        assertEquals(Arrays.asList("你好", "收到", "再见"), rowTexts(session));
        List<String> stored = new ArrayList<>();
        for (SessionMessage m : SessionRepo.get().getMessageList(sid)) {
            // ">" marks a message this app sent and "<" one it received, so order and direction
            // are checked in one list.
            stored.add(m.getSimpleData() + (m.getLocal() ? ">" : "<"));
        }
        assertEquals(Arrays.asList("你好>", "收到<", "再见>"), stored);
        assertEquals("你好", peer.received.get(0).message.getSimpleData());
        assertEquals("再见", peer.received.get(1).message.getSimpleData());
        assertEquals(sid, peer.received.get(1).message.getSessionId());

        // The send button with nothing typed sends nothing.
        tap(session.findViewById(R.id.input_text_send));
        // Still three stored messages: the tap on an empty input added none.
        assertEquals(3, SessionRepo.get().getMessageList(sid).size());

        // Sent while the peer is gone: stored and shown as failed.
        peer.stop();
        typeAndSend(session, "在吗");
        // Index 3 is the fourth message, sent after the peer stopped; the failure is recorded
        // asynchronously.
        AppHost.waitFor(() -> states(sid).get(3) == MessageState.sendFail);
        assertEquals(2, peer.received.size());
        // Every text row yields a mark, the received one included, and only the failed fourth row
        // shows its mark.
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.GONE, View.VISIBLE), failMarks(session));
    }

    @Test
    public void statusShowsDelayWhilePeerAnswersAndFailureAfterItStops() {
        MainActivity main = Peer.launchApp();
        ActivitySession session = peer.openSession(main);

        // While the peer answers, the status shows the delay as digits followed by "ms".
        AppHost.waitFor(() -> text(session, R.id.session_status_icon).matches("\\d+ms"));
        tap(session.findViewById(R.id.custom_bar_info));
        assertEquals(PEER_DEVICE, text(session, R.id.tip_remote_device_info));
        assertEquals("127.0.0.1", text(session, R.id.tip_remote_ip_info));
        // Both ends run in one process on loopback, so local and remote addresses are both
        // 127.0.0.1.
        assertEquals("127.0.0.1", text(session, R.id.tip_local_ip_info));
        AppHost.waitFor(() -> text(session, R.id.tip_connect_delay_info).matches("\\d+ms"));

        peer.stop();
        String fail = session.getString(R.string.tip_connect_fail);
        // Once the peer stops, the status text and the delay line in the info panel both switch to
        // the failure string.
        AppHost.waitFor(() -> fail.equals(text(session, R.id.session_status_icon)));
        assertEquals(fail, text(session, R.id.tip_connect_delay_info));

        tap(session.findViewById(R.id.custom_bar_info));
        // A second tap on the bar closes the info panel, so its views are no longer in the
        // hierarchy.
        assertNull(session.findViewById(R.id.tip_remote_device_info));
    }

    @Test
    public void historyListsTheSessionAndReopensItWithItsMessages() {
        MainActivity main = Peer.launchApp();
        ActivitySession session = peer.openSession(main);
        typeAndSend(session, "你好");
        peer.send(MessageType.text, "收到", null);
        AppHost.waitFor(() -> rowTexts(session).size() == 2);
        session.finish();

        // Listed at once, and again by a fresh main screen, which reads the stored sessions.
        assertEquals(PEER_DEVICE, ((TextView) historyRow(main).findViewById(R.id.session_title)).getText().toString());
        // A fresh main screen has no in-memory state from the first one, so its list must come
        // from the stored sessions.
        MainActivity again = AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        View row = historyRow(again);
        assertEquals(PEER_DEVICE, ((TextView) row.findViewById(R.id.session_title)).getText().toString());

        row.performClick();
        // Clicking the history row opens the same session id, and its messages are read back from
        // storage.
        ActivitySession reopened = AppHost.follow();
        assertEquals(peer.sessionId(), reopened.getIntent().getStringExtra("session-id"));
        assertEquals(Arrays.asList("你好", "收到"), rowTexts(reopened));
    }

    @Test
    public void anEmptyAnswerIsClosedSoItsConnectionIsFreed() throws Exception {
        // A one-element array, so the anonymous ForwardingSource can record the close for the
        // assertion below.
        boolean[] closed = {false};
        // The declared length 2 matches the two bytes of "{}". close() is overridden only to note
        // that the converter closed the body.
        ResponseBody body = ResponseBody.create(null, 2, Okio.buffer(new ForwardingSource(new Buffer().writeUtf8("{}")) {
            @Override
            public void close() throws IOException {
                closed[0] = true;
                super.close();
            }
        }));
        // The converter is called directly on the body; the test requires only that converting
        // ends with the body closed.
        ResponseEmpty.ResponseEmptyConverter.create()
                .responseBodyConverter(ResponseEmpty.class, new Annotation[0], null).convert(body);
        assertTrue(closed[0]);
    }

    // ---- the app's start and the user's steps ----

    /** Home scan button → the scanner; the back camera shows the QR code of text. */
    private static void scan(MainActivity main, String text) {
        // The scanner needs the camera permission and a back-facing camera. One is registered at
        // index 0 for the shadow camera to open.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        tap(main.findViewById(R.id.btn_scan));
        // The scan tap started the capture screen with an intent; Robolectric records it, and it
        // is started here by hand.
        Intent request = shadowOf(AppHost.app()).getNextStartedActivity();
        CaptureActivity2 capture = AppHost.start(request);
        CaptureFragment page = (CaptureFragment) capture.getSupportFragmentManager()
                .findFragmentById(R.id.capture_fragment_root);
        AppHost.waitFor(page.cameraProxy::isOpen);
        // The camera's resolution sets the size of each preview frame fed in below.
        Point size = page.cameraProxy.configManager.getCameraResolution();
        // Frames as the camera is brought to the code: first none, then the code at changing sizes
        // until one decodes (a sharp synthetic code does not decode at every size); each frame
        // that does not decode makes the scanner ask for the next.
        int[] percents = {0, 90, 70, 50, 85, 65, 95, 75, 55, 80, 60, 45, 40, 35, 30};
        for (int percent : percents) {
            // Each frame waits until the scanner has set a receiver for the next one, or has
            // finished after a decode.
            AppHost.waitFor(() -> capture.isFinishing() || page.cameraProxy.previewCallback.receiver != null);
            if (capture.isFinishing()) break;
            // The blank frame is sized for YUV 4:2:0: width × height luma plus half that again for
            // chroma, so 1280×720 gives 1,382,400 bytes.
            shadowOf(page.cameraProxy.camera).invokePreviewCallback(percent == 0
                    ? new byte[size.x * size.y * 3 / 2] : Peer.previewFrame(text, size.x, size.y, percent));
        }
        AppHost.waitFor(capture::isFinishing);
        // Robolectric does not route activity results by itself, so the capture screen's result is
        // handed to main explicitly.
        shadowOf(main).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // Idling lets main's result handling update the home views before the caller checks them.
        AppHost.idle();
    }

    private static void typeAndSend(ActivitySession session, String text) {
        ((EditText) session.findViewById(R.id.input_text)).setText(text);
        // With empty text this tap is expected to send nothing, as the text test checks.
        tap(session.findViewById(R.id.input_text_send));
    }

    private static List<MessageState> states(String sid) {
        List<MessageState> states = new ArrayList<>();
        // Message states in stored order, so callers can index by position, e.g. get(3) for the
        // fourth message.
        for (SessionMessage m : SessionRepo.get().getMessageList(sid)) states.add(m.getState());
        return states;
    }

    /** The text rows on the session screen, in order. */
    private static List<View> textRows(ActivitySession session) {
        // The looper is run for 100 ms so newly added messages are bound and laid out.
        // getChildCount counts only laid-out rows, so all messages must fit on the screen size set
        // in @Config.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = session.findViewById(R.id.session_message_list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children holding msg_item_text count as text rows; any other rows are skipped.
            if (list.getChildAt(i).findViewById(R.id.msg_item_text) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> rowTexts(ActivitySession session) {
        List<String> texts = new ArrayList<>();
        for (View row : textRows(session)) {
            texts.add(((TextView) row.findViewById(R.id.msg_item_text)).getText().toString());
        }
        return texts;
    }

    private static List<Integer> failMarks(ActivitySession session) {
        List<Integer> marks = new ArrayList<>();
        // Every text row, sent or received, must contain local_message_state, or getVisibility
        // here throws.
        for (View row : textRows(session)) marks.add(row.findViewById(R.id.local_message_state).getVisibility());
        return marks;
    }

    private static View historyRow(MainActivity main) {
        tap(main.findViewById(R.id.navigation_dashboard));
        // Half a second on the main looper lets the dashboard tab load its session list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DashboardFragment) {
                RecyclerView list = f.requireView().findViewById(R.id.session_list);
                // Exactly one stored session is expected, so the first child is that session's
                // row.
                assertEquals(1, list.getChildCount());
                return list.getChildAt(0);
            }
        }
        // Reached when no DashboardFragment is attached after switching tabs.
        throw new AssertionError("no history page");
    }

    /** A user's tap; taps through ButterKnife are ignored until the main looper has run once more. */
    private static void tap(View view) {
        view.performClick();
        // Running the looper after the click gives the handler bound to the view a chance to act
        // before the caller reads results.
        AppHost.idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
