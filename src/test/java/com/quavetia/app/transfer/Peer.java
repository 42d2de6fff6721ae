package com.quavetia.app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;

import androidx.fragment.app.Fragment;

import com.quavetia.app.AppHost;
import com.quavetia.app.transfer.busyness.store.PreferStore;
import com.quavetia.app.transfer.page.main.home.HomeFragment;
import com.quavetia.app.transfer.page.session.ActivitySession;
import com.quavetia.app.transfer.repo.SessionRepo;
import com.quavetia.app.transfer.service.transfer.TransferService;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavetia.app.base.bo.net.HttpResult;
import com.quavetia.app.base.utils.QRCodeUtil;
import com.quavetia.app.transfer.bo.DeviceInfo;
import com.quavetia.app.transfer.bo.HeartBeat;
import com.quavetia.app.transfer.bo.ResDescription;
import com.quavetia.app.transfer.bo.ServerInfo;
import com.quavetia.app.transfer.busyness.transfer.SessionFactory;
import com.quavetia.app.transfer.busyness.transfer.build.BuildConnection;
import com.quavetia.app.transfer.busyness.transfer.codec.IDataCodec;
import com.quavetia.app.transfer.busyness.transfer.session.MessagePack;
import com.quavetia.app.transfer.busyness.transfer.session.SessionConnection;
import com.quavetia.app.transfer.db.entity.Session;
import com.quavetia.app.transfer.db.entity.SessionMessage;
import com.quavetia.app.transfer.enums.MessageState;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.utils.SecurityUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The other phone, played by a test over loopback (Robolectric cannot run a second app instance in
 * one JVM: one DB, EventBus and set of singletons). It speaks the app's wire protocol with the
 * app's own classes (ServerInfo, SecurityUtil, HalfCodec via BuildConnection, FullCodec via
 * SessionFactory/SessionConnection, HttpResult, Session, SessionMessage, MessagePack,
 * ResDescription, HeartBeat, ISessionBuilder/ISessionClient) and computes every answer from the
 * request the way the app's servlets do. It never touches the app's DB, EventBus or singletons.
 *
 * <pre>
 * Peer peer = Peer.start("Huawei", "P40", "peer");   // own ServerInfo: 127.0.0.1, own port, fresh code
 * peer.qrText()                  // the text the app's HomeFragment would put in this peer's QR code
 * Peer.previewFrame(text, w, h, percent) // an NV21 camera frame showing a QR code (for the shadow camera)
 * Peer.read(bitmap)              // the text of a QR code on screen (e.g. the app's local_info image)
 * peer.connect(appQrText)        // scans the app's QR: posts /api/request/connect; the app (auto-accept)
 *                                //   then posts /api/connect/sure here and both store the same session
 * peer.sessionId(), peer.session()  // the session as this peer stores it (null until made)
 * peer.send(type, simpleData, extra) // posts /api/session/msg/send to the app; returns its receive time
 * peer.beat()                    // one /api/session/beat to the app (receive -1 when it failed)
 * peer.download(handlerType, location) // pulls /api/session/download from the app, all bytes
 * peer.serve(location, bytes)    // what this peer's /api/session/download answers for a location
 * peer.serve(file)               //   (any handlerType), or for a file's path
 * peer.received                  // MessagePacks the app posted here, in order of arrival
 * peer.beats                     // heartbeats the app posted here and got answered
 * peer.stop()                    // closes the server: the app's heartbeats and sends fail from then on
 * </pre>
 * Its server answers /api/request/connect (then accepts at once, as the app with auto-connect on),
 * /api/connect/sure, /api/session/msg/send, /api/session/beat and /api/session/download; any other
 * route is 404, a failing request 500, an unknown session header 400, as in the app.
 *
 * A session from the app's start: MainActivity main = Peer.launchApp(); ActivitySession s =
 * peer.openSession(main) (the peer scans the app's QR code; the app accepts). Screens with the
 * session's message list need a phone sized screen, e.g. @Config(qualifiers = "w360dp-h780dp-xxhdpi"), or the 340dp input panel leaves
 * the list no room. peer.info.setIps(...) before qrText() changes the addresses it announces.
 */
public final class Peer {

    public final ServerInfo info;
    public final List<MessagePack> received = new CopyOnWriteArrayList<>();
    public volatile int beats;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "peer");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    /** Scanner side: connections whose /api/connect/sure is awaited, by the app's IP. */
    private final Map<String, BuildConnection> waiting = new ConcurrentHashMap<>();
    private volatile Session session;
    private volatile SessionConnection connection;

    private Peer(DeviceInfo device) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        info = new ServerInfo();
        info.setDevice(device);
        info.setIps(Collections.singletonList("127.0.0.1"));
        info.setPort(server.getAddress().getPort());
        byte[] code = new byte[16];
        new SecureRandom().nextBytes(code);
        info.setCode(code);
    }

    /** The app from its start: agreement stored, TransferService hosted, MainActivity showing its QR. */
    public static MainActivity launchApp() {
        AppHost.hostService(TransferService.class);
        PreferStore.get().setBoolean("agree-protocol-20230531", true);
        AppHost.launch();
        MainActivity main = AppHost.follow();
        AppHost.waitFor(() -> home(main).homeViewModel.getLocal() != null);
        return main;
    }

    public static HomeFragment home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return (HomeFragment) f;
        }
        throw new AssertionError("no home page");
    }

    /** This peer scans the QR code on the app's home page; the app accepts and opens the session. */
    public ActivitySession openSession(MainActivity main) {
        connect(read(((BitmapDrawable) home(main).vLocalQr.getDrawable()).getBitmap()));
        ActivitySession session = AppHost.follow();
        assertEquals(sessionId(), session.getIntent().getStringExtra("session-id"));
        assertNotNull(SessionRepo.get().getSessionById(sessionId()));
        return session;
    }

    public static Peer start(String brand, String model, String name) {
        DeviceInfo device = new DeviceInfo();
        device.setBrand(brand);
        device.setModel(model);
        device.setName(name);
        try {
            return new Peer(device);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String qrText() {
        return qrText(info);
    }

    /** HomeFragment's QR text: base64(aesEncode(null, Gson(ServerInfo))). */
    public static String qrText(ServerInfo server) {
        byte[] json = new Gson().toJson(server).getBytes(StandardCharsets.UTF_8);
        return SecurityUtil.base64(SecurityUtil.aesEncode(null, json));
    }

    /**
     * An NV21 preview frame of width x height with the QR code of text, drawn by QRCodeUtil, centred
     * and sized percent of the shorter side. A camera sees the code at changing sizes; zxing misses
     * a perfectly sharp code at some sizes, so callers offer several.
     */
    public static byte[] previewFrame(String text, int width, int height, int percent) {
        int side = Math.min(width, height) * percent / 100;
        Bitmap qr;
        try {
            qr = QRCodeUtil.create2DCodeWithWidth(text, side);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        int[] pixels = new int[side * side];
        qr.getPixels(pixels, 0, side, 0, 0, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                frame[(top + y) * width + left + x] = (byte) (pixels[y * side + x] & 0xff);
            }
        }
        return frame;
    }

    /** Reads the QR code of an on-screen bitmap (the exact image, so as a pure barcode). */
    public static String read(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        } catch (Exception e) {
            throw new IllegalStateException("no QR code", e);
        }
    }

    public String sessionId() {
        Session s = session;
        return s == null ? null : s.getSessionId();
    }

    public Session session() {
        return session;
    }

    /** Scans the app's QR text and asks to connect, as BuildConnection.tryConnect does. */
    public void connect(String appQrText) {
        byte[] json = SecurityUtil.aesDecode(null, SecurityUtil.base64(appQrText));
        ServerInfo app = new Gson().fromJson(new String(json, StandardCharsets.UTF_8), ServerInfo.class);
        BuildConnection conn = new BuildConnection(info, app);
        for (String ip : app.getIps()) {
            try {
                HttpResult<String> result = conn.buildClientByIp(ip).requestConnect(ip, info).blockingGet();
                conn.bindRemoteIp(result.getData(), ip);
                waiting.put(ip, conn);
                for (String other : app.getIps()) {
                    waiting.put(other, conn);
                }
                return;
            } catch (Exception e) {
                // next IP
            }
        }
        throw new NoSuchElementException("no IP of the app answered");
    }

    public long send(MessageType type, String simpleData, String extra) {
        SessionMessage message = new SessionMessage();
        message.setSessionId(sessionId());
        message.setType(type);
        message.setLocal(true);
        message.setTimeFirstSend(System.currentTimeMillis());
        message.setState(MessageState.sending);
        message.setSimpleData(simpleData);
        return connection.sendMessage(sessionId(), MessagePack.pack(message, extra)).blockingGet();
    }

    public HeartBeat beat() {
        return connection.heartBeat().blockingGet();
    }

    public byte[] download(int handlerType, String location) {
        ResDescription res = ResDescription.defaultRes(location);
        res.setHandlerType(handlerType);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] chunk : connection.download(res).blockingIterable()) {
            out.write(chunk, 0, chunk.length);
        }
        return out.toByteArray();
    }

    public void serve(String location, byte[] bytes) {
        served.put(location, bytes);
    }

    /** Serves the file's bytes under its path (handlerType 1). */
    public void serve(File file) {
        try {
            served.put(file.getPath(), java.nio.file.Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- server side, as the app's servlets answer ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            switch (ex.getRequestURI().toString()) {
                case "/api/request/connect":
                    onConnectRequest(ex, ip, body);
                    break;
                case "/api/connect/sure":
                    onCreateSession(ex, ip, body);
                    break;
                case "/api/session/msg/send":
                case "/api/session/beat":
                case "/api/session/download":
                    onSession(ex, body);
                    break;
                default:
                    reply(ex, 404, null);
            }
        } catch (Exception e) {
            try {
                reply(ex, 500, null);
            } catch (IOException ignored) {
                // already answered
            }
        }
    }

    /** ServletSessionBuilder.onConnectRequest, then auto-connect's requestSession. */
    private void onConnectRequest(HttpExchange ex, String ip, byte[] body) throws IOException {
        byte[] plain = SecurityUtil.aesDecode(SecurityUtil.getKey(info.getCode()),
                SecurityUtil.base64(new String(body, StandardCharsets.UTF_8)));
        ServerInfo remote = plain == null ? null
                : new Gson().fromJson(new String(plain, StandardCharsets.UTF_8), ServerInfo.class);
        if (remote == null) {
            reply(ex, 404, null);
            return;
        }
        BuildConnection conn = new BuildConnection(info, remote);
        conn.bindRemoteIp(ex.getRequestHeaders().getFirst("tryIp"), ip);
        reply(ex, conn.codec, HttpResult.data(ip));
        executor.execute(() -> requestSession(conn));
    }

    /** BuildConnection.requestSession, keeping the session here instead of the app's DB. */
    private void requestSession(BuildConnection conn) {
        String sessionId = String.format(Locale.CHINA, "%d.%d", System.currentTimeMillis(), new Random().nextInt(1000));
        Session request = new Session();
        request.setSessionId(sessionId);
        try {
            HttpResult<String> result = conn.client.createSession(request)
                    .retryWhen(errors -> errors.take(5).delay(500, TimeUnit.MILLISECONDS))
                    .blockingGet();
            if (result.getCode() == 0 && sessionId.equals(result.getData())) {
                open(SessionFactory.createSessionFromConnection(conn, sessionId));
            }
        } catch (Exception e) {
            System.out.println("peer: create session failed: " + e);
        }
    }

    /** ServletSessionBuilder.onCreateSession. */
    private void onCreateSession(HttpExchange ex, String ip, byte[] body) throws IOException {
        BuildConnection conn = waiting.get(ip);
        if (conn == null) {
            reply(ex, 404, null);
            return;
        }
        Session request = new Gson().fromJson(decode(conn.codec, body), Session.class);
        if (request == null) {
            reply(ex, 400, null);
            return;
        }
        open(SessionFactory.createSessionFromConnection(conn, request.getSessionId()));
        reply(ex, conn.codec, HttpResult.data(request.getSessionId()));
        waiting.values().removeIf(c -> c == conn);
    }

    /** ServletSession: sendMessage, heartBeat and downloadRes. */
    private void onSession(HttpExchange ex, byte[] body) throws IOException {
        Session s = session;
        if (s == null || !s.getSessionId().equals(ex.getRequestHeaders().getFirst("session"))) {
            reply(ex, 400, null);
            return;
        }
        IDataCodec codec = SessionFactory.codecOf(s);
        String json = decode(codec, body);
        String uri = ex.getRequestURI().toString();
        if (uri.endsWith("/send")) {
            MessagePack pack = new Gson().fromJson(json, MessagePack.class);
            HttpResult<Long> result = new HttpResult<>();
            if (pack == null) {
                result.setCode(1);
            } else {
                long time = System.currentTimeMillis();
                pack.message.setNonSenseId(null);
                pack.message.setTimeReceived(time);
                pack.message.setState(MessageState.sendSuccess);
                pack.message.setLocal(false);
                received.add(pack);
                result.setData(time);
            }
            reply(ex, codec, result);
        } else if (uri.endsWith("/beat")) {
            if (new Gson().fromJson(json, HeartBeat.class) == null) {
                reply(ex, 400, null);
                return;
            }
            beats++;
            reply(ex, codec, HttpResult.data(System.currentTimeMillis()));
        } else {
            ResDescription res = new Gson().fromJson(json, ResDescription.class);
            byte[] data = res == null || res.getLocation() == null ? null : served.get(res.getLocation());
            if (data == null) {
                reply(ex, res == null || res.getLocation() == null ? 400 : 404, null);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream;");
            reply(ex, 200, data);
        }
    }

    private void open(Session s) {
        connection = new SessionConnection(s);
        session = s;
    }

    private static String decode(IDataCodec codec, byte[] body) {
        return new String(codec.decode(body, false), StandardCharsets.UTF_8);
    }

    /** HttpServlet.response: Gson JSON, passed through the codec. */
    private static void reply(HttpExchange ex, IDataCodec codec, Object data) throws IOException {
        reply(ex, 200, codec.encode(new Gson().toJson(data).getBytes(StandardCharsets.UTF_8), false));
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
