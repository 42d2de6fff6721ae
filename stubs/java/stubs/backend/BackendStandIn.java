/*
 * Stand-in for the app's backend, for runs and tests on loopback: it serves both the UserServer
 * endpoints (base/user/service/LoginService) and the DTServer endpoints
 * (transfer/busyness/server/DTService, PrivacyStateApi) on one plain-HTTP port bound to 127.0.0.1.
 * Point the system properties "transfer.loginServer" and "transfer.dtServer" at baseUrl().
 *
 * Every reply is the app's HttpResult wrapper {"code":int,"msg":string,"data":T}. The stand-in
 * keeps its own state (SMS outbox, accounts and tokens, orders, feedback, the published update,
 * privacy counters) and works from the requests it gets. What it cannot do:
 * - sign: it holds no private key, so every SafeData it sends carries plain Base64 JSON, which the
 *   app's own Configs.decrypt check refuses (accounts, device authorisation);
 * - send SMS: codes go to the outbox only (and to stdout when started from main);
 * - take payments: no payment provider reaches it, so orders stay "paying" unless a test changes
 *   Order.state itself.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

public class BackendStandIn {

    public static final String APP_ID = "com.obmeza.app.clone";

    /** Result codes in the wrapper; 0x2002 and 0x2003 are the ones UserServer tells apart. */
    public static final int OK = 0;
    public static final int SEND_CODE_FAIL = 0x2002;
    public static final int PHONE_CODE_ERROR = 0x2003;
    public static final int BAD_REQUEST = 400;
    public static final int NOT_SIGNED_IN = 401;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int NOT_COMPLETE = 409;

    public static final int CODE_TTL_SECONDS = 300;

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final List<String> PAY_TYPES = Arrays.asList("wx", "aliPay");
    private static final List<String> FEEDBACK_TYPES = Arrays.asList("suggestion", "bug", "other");
    private static final List<String> PRIVACY_TYPES = Arrays.asList("userProfile", "userId", "useProgress", "device");

    /** One SMS the stand-in "sent"; a test may move expiresAt (epoch ms) into the past. */
    public static class SentCode {
        public final String phone;
        public final String code;
        public volatile long expiresAt;
        public volatile boolean used;

        SentCode(String phone, String code, long expiresAt) {
            this.phone = phone;
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    public static class Account {
        public final String id;
        public final String nick;
        public final String phone;
        public final String avatar;

        Account(String id, String nick, String phone, String avatar) {
            this.id = id;
            this.nick = nick;
            this.phone = phone;
            this.avatar = avatar;
        }
    }

    /** kind is "vip" or "device"; state holds an OrderState name and only a test changes it. */
    public static class Order {
        public final long id;
        public final String kind;
        public final long prodId;
        public final String payType;
        public final String payToken;
        public final String accountId;
        public final String deviceId;
        public final String brand;
        public final String model;
        public final String clientIp;
        public final long createdAt;
        public volatile String state = "paying";
        public volatile long authId;

        Order(long id, String kind, long prodId, String payType, String payToken, String accountId,
              String deviceId, String brand, String model, String clientIp) {
            this.id = id;
            this.kind = kind;
            this.prodId = prodId;
            this.payType = payType;
            this.payToken = payToken;
            this.accountId = accountId;
            this.deviceId = deviceId;
            this.brand = brand;
            this.model = model;
            this.clientIp = clientIp;
            this.createdAt = System.currentTimeMillis();
        }
    }

    public static class Feedback {
        public final String type;
        public final String contact;
        public final String content;
        public final String clientIp;

        Feedback(String type, String contact, String content, String clientIp) {
            this.type = type;
            this.contact = contact;
            this.content = content;
            this.clientIp = clientIp;
        }
    }

    /** A row of the privacy table; times counts how often the stand-in saw that data. */
    public static class PrivacyRow {
        public final String type;
        public final String code;
        public final String name;
        public final String purpose;
        public final String scene;
        public volatile int times;

        PrivacyRow(String type, String code, String name, String purpose, String scene) {
            this.type = type;
            this.code = code;
            this.name = name;
            this.purpose = purpose;
            this.scene = scene;
        }
    }

    /** Latest code per phone. */
    public final Map<String, SentCode> outbox = new ConcurrentHashMap<>();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** token -> account id, for the tokens issued and not yet forgotten. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<Long, Order> orders = new ConcurrentHashMap<>();
    public final List<Feedback> feedback = new CopyOnWriteArrayList<>();
    public final List<PrivacyRow> privacy = Collections.unmodifiableList(Arrays.asList(
            new PrivacyRow("userProfile", "nickName", "昵称", "在“我的”页面展示账号", "微信/支付宝登录"),
            new PrivacyRow("userProfile", "avatar", "头像", "在“我的”页面展示账号", "微信/支付宝登录"),
            new PrivacyRow("userId", "phone", "手机号", "短信验证码登录", "手机号登录"),
            new PrivacyRow("userId", "thirdAccount", "第三方账号标识", "识别登录账号", "微信/支付宝登录"),
            new PrivacyRow("useProgress", "order", "订单记录", "解锁购买与订单查询", "购买解锁"),
            new PrivacyRow("useProgress", "feedback", "反馈内容与联系方式", "处理意见反馈", "意见反馈"),
            new PrivacyRow("device", "deviceModel", "设备品牌与型号", "本机解锁授权", "本机解锁"),
            new PrivacyRow("device", "deviceId", "设备标识", "本机解锁授权", "本机解锁"),
            new PrivacyRow("device", "localIp", "网络地址", "订单与反馈记录", "购买解锁/意见反馈")));
    /** Print each request and each SMS to stdout (set by main). */
    public volatile boolean log;

    private final HttpServer server;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextOrderId = new AtomicLong(System.currentTimeMillis());
    private final AtomicLong nextAuthId = new AtomicLong(1);
    private final Set<String> usedThirdCodes = ConcurrentHashMap.newKeySet();
    private final String partnerId;
    private final Map<String, Function<Req, Reply>> routes = new HashMap<>();
    private volatile JsonObject published;
    private volatile byte[] publishedApk;
    private volatile String publishedPath;

    private BackendStandIn(HttpServer server) {
        this.server = server;
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        // The partner id is a random ten-digit number (1000000000 plus up to 899999999) drawn once
        // per instance, not a merchant number assigned by WeChat Pay, so it matches no real
        // merchant.
        this.partnerId = String.valueOf(1000000000L + (long) random.nextInt(900000000));
        // UserServer (LoginService)
        routes.put("POST /api/user/auth/phone/verify", this::requestPhoneCode);
        routes.put("POST /api/user/auth/phone", this::authByPhoneCode);
        routes.put("GET /api/user/auth/third/alipay", this::authByAlipay);
        routes.put("GET /api/user/auth/third/wechat", this::authByWeChat);
        routes.put("GET /api/user/auth/update", this::updateLogin);
        routes.put("POST /api/user/auth/logout", this::exitLogin);
        routes.put("POST /api/user/auth/delete", this::deleteAccount);
        routes.put("GET /api/app/check/start", this::checkStartData);
        routes.put("GET /api/user/auth/third/alipay/params", this::alipayAuthParams);
        // DTServer (DTService, PrivacyStateApi)
        routes.put("GET /api/app/check/update", this::checkAppUpdate);
        routes.put("POST /api/user/order/buy/vip", this::buyVip);
        routes.put("POST /api/device/auth/buy", this::buyDeviceAuth);
        routes.put("POST /api/device/auth/fetch", this::fetchDeviceAuth);
        routes.put("GET /api/user/order/check/state", this::checkOrderState);
        routes.put("POST /api/feedback/commit", this::commitFeedback);
        routes.put("GET /dt/privacy/state/load-all/by-type", this::loadPrivacyByType);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    public static BackendStandIn start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            BackendStandIn standIn = new BackendStandIn(server);
            server.start();
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /**
     * Publishes an update: size and lower-case hex MD5 come from apk, and archiveUrl points at
     * this stand-in, which streams the bytes. Returns the AppPublishInfo JSON.
     */
    public synchronized String publish(long verCode, String verName, String verInfo, int publishFlag, byte[] apk) {
        String path = "/archive/" + verCode + "/update.apk";
        JsonObject info = new JsonObject();
        info.addProperty("appId", APP_ID);
        info.addProperty("verCode", verCode);
        info.addProperty("verName", verName);
        info.addProperty("verInfo", verInfo);
        info.addProperty("archiveMd5", md5Hex(apk));
        info.addProperty("archiveSize", (long) apk.length);
        info.addProperty("archiveUrl", baseUrl() + path);
        info.addProperty("publishFlag", publishFlag);
        publishedApk = apk.clone();
        publishedPath = path;
        published = info;
        return GSON.toJson(info);
    }

    public synchronized void unpublish() {
        published = null;
        publishedApk = null;
        publishedPath = null;
    }

    /** The published AppPublishInfo JSON, or null. */
    public String publishedJson() {
        JsonObject info = published;
        return info == null ? null : GSON.toJson(info);
    }

    public byte[] publishedApk() {
        byte[] apk = publishedApk;
        return apk == null ? null : apk.clone();
    }

    /** The unused, unexpired code last sent to phone, or null. */
    public String codeFor(String phone) {
        SentCode sent = outbox.get(phone);
        if (sent == null || sent.used || System.currentTimeMillis() > sent.expiresAt) {
            return null;
        }
        return sent.code;
    }

    public Order order(long orderId) {
        return orders.get(orderId);
    }

    public int privacyTimes(String code) {
        for (PrivacyRow row : privacy) {
            if (row.code.equals(code)) {
                return row.times;
            }
        }
        return 0;
    }

    // ---- UserServer ----

    private Reply requestPhoneCode(Req r) {
        String phone = r.q("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return new Reply(SEND_CODE_FAIL, "手机号格式错误", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        outbox.put(phone, new SentCode(phone, code, System.currentTimeMillis() + CODE_TTL_SECONDS * 1000L));
        saw("phone");
        if (log) {
            System.out.println("SMS to " + phone + ": " + code);
        }
        JsonObject data = new JsonObject();
        data.addProperty("hasSend", true);
        data.add("imgToken", JsonNull.INSTANCE);
        data.add("imgCode", JsonNull.INSTANCE);
        data.addProperty("expireIn", CODE_TTL_SECONDS);
        return ok("验证码已发送", data);
    }

    private Reply authByPhoneCode(Req r) {
        String phone = r.q("phone");
        String code = r.q("code");
        SentCode sent = phone == null ? null : outbox.get(phone);
        if (sent == null) {
            return new Reply(PHONE_CODE_ERROR, "请先获取验证码", null);
        }
        if (sent.used) {
            return new Reply(PHONE_CODE_ERROR, "验证码已使用，请重新获取", null);
        }
        if (System.currentTimeMillis() > sent.expiresAt) {
            return new Reply(PHONE_CODE_ERROR, "验证码已过期，请重新获取", null);
        }
        if (!sent.code.equals(code)) {
            return new Reply(PHONE_CODE_ERROR, "验证码错误", null);
        }
        sent.used = true;
        saw("phone");
        Account account = accounts.computeIfAbsent("phone:" + phone, id -> new Account(id, null, phone, null));
        return signedIn(account);
    }

    private Reply authByWeChat(Req r) {
        String key = r.q("key");
        String code = r.q("code");
        if (isEmpty(key) || isEmpty(code)) {
            return new Reply(BAD_REQUEST, "缺少微信授权码", null);
        }
        return thirdSignIn("wechat:" + key, code, "微信用户");
    }

    private Reply authByAlipay(Req r) {
        String appId = r.q("app_id");
        String code = r.q("code");
        if (isEmpty(appId) || isEmpty(code)) {
            return new Reply(BAD_REQUEST, "缺少支付宝授权码", null);
        }
        return thirdSignIn("alipay:" + appId, code, "支付宝用户");
    }

    /** An auth code is good for one sign-in; the stand-in cannot ask WeChat/Alipay who it is. */
    private Reply thirdSignIn(String source, String code, String nick) {
        if (!usedThirdCodes.add(source + ":" + code)) {
            return new Reply(BAD_REQUEST, "授权码已使用", null);
        }
        saw("thirdAccount");
        saw("nickName");
        String id = source + ":" + code;
        Account account = accounts.computeIfAbsent(id, k -> new Account(k, nick, null, null));
        return signedIn(account);
    }

    private Reply alipayAuthParams(Req r) {
        String appId = r.q("app_id");
        String targetId = r.q("target_id");
        if (isEmpty(appId) || isEmpty(targetId)) {
            return new Reply(BAD_REQUEST, "缺少 app_id 或 target_id", null);
        }
        // Alipay's authInfo layout; unsigned, the stand-in has no key.
        String authInfo = "apiname=com.alipay.account.auth&app_id=" + enc(appId) + "&app_name=mc"
                + "&auth_type=AUTHACCOUNT&biz_type=openservice&method=alipay.open.auth.sdk.code.get"
                + "&product_id=APP_FAST_LOGIN&scope=kuaijie&target_id=" + enc(targetId);
        return ok("ok", new JsonPrimitive(authInfo));
    }

    private Reply updateLogin(Req r) {
        String token = r.token();
        Account account = token == null ? null : accountOf(token);
        if (account == null) {
            return new Reply(NOT_SIGNED_IN, "登录已失效，请重新登录", null);
        }
        tokens.remove(token);
        return signedIn(account);
    }

    private Reply exitLogin(Req r) {
        String token = r.token();
        if (token == null || tokens.remove(token) == null) {
            return new Reply(NOT_SIGNED_IN, "未登录", null);
        }
        return ok("ok", new JsonPrimitive("ok"));
    }

    private Reply deleteAccount(Req r) {
        String token = r.token();
        String accountId = token == null ? null : tokens.get(token);
        if (accountId == null) {
            return new Reply(NOT_SIGNED_IN, "未登录", null);
        }
        accounts.remove(accountId);
        tokens.values().removeIf(accountId::equals);
        return ok("ok", new JsonPrimitive("ok"));
    }

    private Reply checkStartData(Req r) {
        JsonObject data = new JsonObject();
        // Start params (the products) are a SafeData the stand-in cannot sign.
        data.add("safeParams", JsonNull.INSTANCE);
        data.add("update", updateFor(r));
        return ok("ok", data);
    }

    private Reply signedIn(Account account) {
        String token = hex(16);
        tokens.put(token, account.id);
        return new Reply(OK, token, safeData(accountJson(account)));
    }

    private JsonObject accountJson(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("nick", account.nick);
        user.add("name", JsonNull.INSTANCE);
        user.addProperty("phone", account.phone);
        user.addProperty("avatar", account.avatar);
        JsonObject acc = new JsonObject();
        acc.add("user", user);
        acc.addProperty("coinCount", 0);
        acc.addProperty("vipTimeStart", 0);
        acc.addProperty("vipTimeEnd", 0);
        acc.addProperty("syncTime", System.currentTimeMillis() / 1000);
        acc.addProperty("stateFlag", "normal");
        return acc;
    }

    // ---- DTServer ----

    private Reply checkAppUpdate(Req r) {
        return ok("ok", updateFor(r));
    }

    /** The published update, unless the verCode header says the app already has it. */
    private JsonElement updateFor(Req r) {
        JsonObject info = published;
        if (info == null) {
            return JsonNull.INSTANCE;
        }
        String verCode = r.header("verCode");
        if (verCode != null && verCode.matches("\\d+")
                && info.get("verCode").getAsLong() <= Long.parseLong(verCode)) {
            return JsonNull.INSTANCE;
        }
        return info;
    }

    private Reply buyVip(Req r) {
        String token = r.token();
        Account account = token == null ? null : accountOf(token);
        if (account == null) {
            return new Reply(NOT_SIGNED_IN, "请先登录", null);
        }
        long prodId = r.qLong("prodId");
        String type = r.q("type");
        if (prodId <= 0) {
            return new Reply(BAD_REQUEST, "商品不存在", null);
        }
        if (!PAY_TYPES.contains(type)) {
            return new Reply(BAD_REQUEST, "不支持的支付方式", null);
        }
        return ok("ok", createOrder("vip", prodId, type, account.id, null, null, null, r.clientIp));
    }

    private Reply buyDeviceAuth(Req r) {
        String deviceId = r.q("deviceId");
        String brand = r.q("brand");
        String model = r.q("model");
        String type = r.q("payType");
        long prodId = r.qLong("prodId");
        if (isEmpty(deviceId)) {
            return new Reply(BAD_REQUEST, "缺少设备标识", null);
        }
        if (prodId <= 0) {
            return new Reply(BAD_REQUEST, "商品不存在", null);
        }
        if (!PAY_TYPES.contains(type)) {
            return new Reply(BAD_REQUEST, "不支持的支付方式", null);
        }
        saw("deviceId");
        if (!isEmpty(brand) || !isEmpty(model)) {
            saw("deviceModel");
        }
        String token = r.token();
        String accountId = token == null ? null : tokens.get(token);
        return ok("ok", createOrder("device", prodId, type, accountId, deviceId, brand, model, r.clientIp));
    }

    private JsonObject createOrder(String kind, long prodId, String payType, String accountId,
                                   String deviceId, String brand, String model, String clientIp) {
        long id = nextOrderId.incrementAndGet();
        String payToken = "wx".equals(payType) ? wxPayToken() : aliOrderString(id, kind);
        orders.put(id, new Order(id, kind, prodId, payType, payToken, accountId, deviceId, brand, model, clientIp));
        saw("order");
        saw("localIp");
        JsonObject data = new JsonObject();
        data.addProperty("orderId", id);
        data.addProperty("payToken", payToken);
        data.addProperty("complete", false);
        return data;
    }

    /** PayInfoWx JSON with fresh values; sign is the MD5 of the sorted fields (no merchant key). */
    private String wxPayToken() {
        // WeChat's APP-pay sign is the MD5 of the sorted appid, noncestr, package, partnerid,
        // prepayid and timestamp fields with the merchant key appended. Here appid is absent and
        // the camel-case names go into the string, so WeChat would not accept this sign.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("nonceStr", hex(16));
        fields.put("packageValue", "Sign=WXPay");
        fields.put("partnerId", partnerId);
        fields.put("prepayId", "wx" + hex(14));
        fields.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        JsonObject pay = new JsonObject();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            pay.addProperty(e.getKey(), e.getValue());
        }
        pay.addProperty("sign", md5Hex(signed.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase());
        return GSON.toJson(pay);
    }

    /** Alipay app-pay order string for PayTask.payV2; unsigned. */
    private String aliOrderString(long orderId, String kind) {
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", String.valueOf(orderId));
        biz.addProperty("subject", "vip".equals(kind) ? "VIP解锁" : "本机解锁");
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        biz.addProperty("timeout_express", "30m");
        // Alipay's alipay.trade.app.pay string also carries app_id, sign_type and sign, and takes
        // timestamp as yyyy-MM-dd HH:mm:ss. This one has no app_id and sends epoch seconds, so
        // Alipay would refuse it even apart from the missing signature.
        return "biz_content=" + enc(GSON.toJson(biz)) + "&charset=utf-8&format=json&method=alipay.trade.app.pay"
                + "&timestamp=" + enc(String.valueOf(System.currentTimeMillis() / 1000)) + "&version=1.0";
    }

    private Reply checkOrderState(Req r) {
        Order order = orders.get(r.qLong("orderId"));
        if (order == null) {
            return new Reply(NOT_FOUND, "订单不存在", null);
        }
        return ok("ok", new JsonPrimitive(order.state));
    }

    private Reply fetchDeviceAuth(Req r) {
        Order order = orders.get(r.qLong("orderId"));
        String deviceId = r.q("deviceId");
        if (order == null || !"device".equals(order.kind)) {
            return new Reply(NOT_FOUND, "订单不存在", null);
        }
        if (deviceId == null || !deviceId.equalsIgnoreCase(order.deviceId)) {
            return new Reply(FORBIDDEN, "设备与订单不符", null);
        }
        saw("deviceId");
        if (!"complete".equals(order.state)) {
            return new Reply(NOT_COMPLETE, "订单未完成", null);
        }
        synchronized (order) {
            if (order.authId == 0) {
                order.authId = nextAuthId.getAndIncrement();
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("authId", order.authId);
        info.addProperty("deviceId", order.deviceId);
        info.addProperty("deviceBrand", order.brand);
        info.addProperty("deviceModel", order.model);
        return ok("ok", safeData(info));
    }

    private Reply commitFeedback(Req r) {
        JsonObject body;
        try {
            body = JsonParser.parseString(r.body).getAsJsonObject();
        } catch (RuntimeException e) {
            return new Reply(BAD_REQUEST, "请求格式错误", null);
        }
        String type = str(body, "type");
        String contact = str(body, "contact");
        String content = str(body, "content");
        if (!FEEDBACK_TYPES.contains(type)) {
            return new Reply(BAD_REQUEST, "反馈类型错误", null);
        }
        if (isEmpty(contact) || isEmpty(content)) {
            return new Reply(BAD_REQUEST, "请填写联系方式和内容", null);
        }
        feedback.add(new Feedback(type, contact, content, r.clientIp));
        saw("feedback");
        saw("localIp");
        return ok("ok", new JsonPrimitive("已收到反馈 #" + feedback.size()));
    }

    private Reply loadPrivacyByType(Req r) {
        String type = r.q("type");
        if (!PRIVACY_TYPES.contains(type)) {
            return new Reply(BAD_REQUEST, "类型错误", null);
        }
        JsonArray items = new JsonArray();
        for (PrivacyRow row : privacy) {
            if (row.type.equals(type)) {
                JsonObject item = new JsonObject();
                item.addProperty("type", row.type);
                item.addProperty("code", row.code);
                item.addProperty("name", row.name);
                item.addProperty("purpose", row.purpose);
                item.addProperty("scene", row.scene);
                item.addProperty("times", row.times);
                items.add(item);
            }
        }
        return ok("ok", items);
    }

    // ---- plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] apk = publishedApk;
            if (path.equals(publishedPath) && apk != null) {
                if (!"GET".equals(method)) {
                    send(ex, 405, new Reply(405, "method not allowed", null));
                    return;
                }
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, apk.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(apk);
                }
                logLine(method, path, "200 " + apk.length + " bytes");
                return;
            }
            Function<Req, Reply> route = routes.get(method + " " + path);
            if (route == null) {
                boolean known = routes.containsKey("GET " + path) || routes.containsKey("POST " + path);
                send(ex, known ? 405 : 404, new Reply(known ? 405 : 404, known ? "method not allowed" : "not found", null));
                return;
            }
            Req req = new Req(ex);
            Reply reply;
            synchronized (this) {
                reply = route.apply(req);
            }
            send(ex, 200, reply);
        } catch (RuntimeException e) {
            send(ex, 500, new Reply(500, String.valueOf(e), null));
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int status, Reply reply) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("code", reply.code);
        json.addProperty("msg", reply.msg);
        json.add("data", reply.data == null ? JsonNull.INSTANCE : reply.data);
        byte[] bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        logLine(ex.getRequestMethod(), ex.getRequestURI().getPath(), status + " code=" + reply.code);
    }

    private void logLine(String method, String path, String result) {
        if (log) {
            System.out.println(method + " " + path + " -> " + result);
        }
    }

    private static final class Reply {
        final int code;
        final String msg;
        final JsonElement data;

        Reply(int code, String msg, JsonElement data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    private static Reply ok(String msg, JsonElement data) {
        return new Reply(OK, msg, data);
    }

    private static final class Req {
        final HttpExchange ex;
        final Map<String, String> query = new HashMap<>();
        final String body;
        final String clientIp;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = dec(eq < 0 ? pair : pair.substring(0, eq));
                    query.put(name, eq < 0 ? "" : dec(pair.substring(eq + 1)));
                }
            }
            this.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            this.clientIp = ex.getRemoteAddress().getAddress().getHostAddress();
        }

        String q(String name) {
            return query.get(name);
        }

        /** -1 when absent or not a number. */
        long qLong(String name) {
            String v = query.get(name);
            try {
                return v == null ? -1 : Long.parseLong(v);
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String token() {
            return header("x-auth-token");
        }
    }

    private Account accountOf(String token) {
        String id = tokens.get(token);
        return id == null ? null : accounts.get(id);
    }

    private void saw(String code) {
        for (PrivacyRow row : privacy) {
            if (row.code.equals(code)) {
                synchronized (row) {
                    row.times++;
                }
            }
        }
    }

    /** SafeData shape with plain Base64 JSON: the stand-in holds no private key to sign with. */
    private static JsonObject safeData(JsonObject payload) {
        JsonObject safe = new JsonObject();
        safe.addProperty("data", Base64.getEncoder().encodeToString(GSON.toJson(payload).getBytes(StandardCharsets.UTF_8)));
        safe.addProperty("info", "unsigned (stand-in)");
        return safe;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String md5Hex(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Usage: BackendStandIn [port] [--publish apkFile verCode verName publishFlag [verInfo]]
     * Prints the base URL, then one line per request and per SMS code.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendStandIn standIn = start(port);
        standIn.log = true;
        if (args.length >= 6 && "--publish".equals(args[1])) {
            byte[] apk = Files.readAllBytes(Paths.get(args[2]));
            standIn.publish(Long.parseLong(args[3]), args[4], args.length > 6 ? args[6] : "",
                    Integer.parseInt(args[5]), apk);
        }
        System.out.println(standIn.baseUrl());
    }
}
