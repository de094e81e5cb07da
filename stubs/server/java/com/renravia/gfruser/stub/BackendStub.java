/*
 * Stands in for the app's backend, which can't be had: the userapi/ service, other/get_app_config,
 * pay/create_sign (billing: it answers unpaid unless a test calls setBillingPaid(true)), file
 * upload, the pictures that seed.json names (plain one-colour placeholders) and the update
 * centre's version route. Written from what the app sends and reads (shared notes api.md). Plain JDK HttpServer on 127.0.0.1, state in memory, seeded from seed.json on the
 * classpath; everything else is computed from the requests.
 */
package com.renravia.gfruser.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.renravia.gfruser.utils.UrlUtils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * handle() serves uploaded files, the placeholder pictures and the advert WAVs straight from the
 * path. Any other path is looked up in the route table; its first parameter values are logged to
 * calls, a pending garbleNext answer is honoured, then expire() and the route run, all under the
 * stub's own monitor, which the synchronized test hooks share. Each routed answer goes out with
 * HTTP 200 as a JSON envelope of code, msg, data and success: a Fail supplies its own code, an
 * AdvertAnswer adds its data, and a RuntimeException becomes code 500. Prices come from bill(),
 * applyDiscounts() and Bill.total(); newOrder() marks the chosen coupon used, and cancelOrder()
 * hands back both the coupon and the advert reward.
 */
public class BackendStub {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter SLOT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
    private static final String[][] STATUS_DESC = {{"WAIT_PAY", "待付款"}, {"MAKING", "制作中"},
            {"ON_THE_WAY", "配送中"}, {"ARRIVED", "已送达"}, {"COMMENTED", "已评价"}, {"CANCELED", "已取消"}};

    // ---------------------------------------------------------------- seed (seed.json)

    static class Seed {
        Map<String, Object> appConfig, appVersion;
        MemberTerms member;
        int payMinutes = 20;
        List<Place> areas, stores;
        List<SlotDef> slots;
        List<Cls> classes;
        List<Goods> goods;
        List<CouponDef> coupons;
        List<Map<String, Object>> liveRooms, adverts, addressTemplates;
    }

    static class MemberTerms { double price, money; int days; String useDiscount, memberDesc, memberUrl; }

    static class Reduce { double threshold, reduce; }

    static class Promo { double price; String text, remark; }

    /** A delivery area (园区) or a store (门店); both price a cart the same way. */
    static class Place {
        int id, kitchenId;
        String name, pickUpAddress, addressPic, phone, startTime, endTime, timeReminder;
        double latitude, longitude, packageFee, deliveryFee, freeDeliveryOver;
        List<Reduce> fullReduce = new ArrayList<>();
        Promo durationPromo, areaPromo;
        List<String> bannerUrl = new ArrayList<>(), bottomBannerUrl = new ArrayList<>();
    }

    static class SlotDef { int value, day; String name, start, end, cutoff; }

    static class Cls { int id, storeId; String className; }

    static class Group { String typeName; List<Integer> goodsIds; }

    static class Goods {
        int id, cid, pepper, stock, storeId;
        String gname, pic, type, content;
        double price, originalPrice;
        boolean side, drink;
        List<Integer> dishTypes, areaIds, mustChoice = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
    }

    static class CouponDef {
        int id, days;
        String type, couponName, discountRemark, goodsIds, remark;
        double discount, threshold, amount;
    }

    // ---------------------------------------------------------------- state

    static class User {
        int id; String phone, nickname, avatar = "", openId = ""; int status = 1;
        LocalDateTime memberEnd; double memberMoney; Integer freeMeal; // advert reward, used by the next order
    }

    static class Line { int id, gid, amount, storeId; List<Integer> sides; }

    static class Address {
        int id, uid, areaId;
        String address, building, houseNumber, contacts, gender, label, latitude, longitude, phone;
    }

    static class UCoupon { int id, uid; CouponDef def; LocalDateTime start, end, usedAt; Integer orderId; }

    static class Bill {
        List<Line> lines; int count;
        double goods, orig, pack, deliv, origDeliv, reduce, duration, area, coupon, random;
        String activityMsg, durationRemark, areaRemark, randomRemark;
        UCoupon usedCoupon;

        double discount() { return r2(reduce + duration + area + coupon + random); }

        double total() { return Math.max(0, r2(goods + pack + deliv - discount())); }
    }

    static class Order {
        int id, uid, placeId, dishType, fetchType;
        boolean store, picked;
        String orderSn, status = "WAIT_PAY", deliveryTime, remark, takeCode, fetchTime, tableCode, serialNumber, deliveryAddress;
        LocalDateTime ctime, deadline;
        List<Map<String, Object>> lines = new ArrayList<>();
        Bill bill;
        Map<String, Object> address;
        Map<String, String> comment;
    }

    private final Seed seed;
    private final Path uploadDir;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> pictures = new HashSet<>(); // the picture paths seed.json hands out
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private HttpsServer tlsServer;
    private ExecutorService executor;
    private String base;

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Integer, List<Line>> carts = new HashMap<>(), dineCarts = new HashMap<>();
    private final List<Address> addresses = new ArrayList<>();
    private final List<UCoupon> coupons = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<Integer, Integer> memberOrders = new HashMap<>(); // member order id -> uid
    private final Map<Integer, List<Map<String, Object>>> barrage = new HashMap<>();
    private final Set<String> rewards = new HashSet<>(); // uid:date
    private int nextUid = 10001, nextLine = 1, nextAddress = 1, nextCoupon = 1001, nextOrder = 1;
    private boolean billingPaid;
    private LocalDateTime fixedNow;
    private final Map<String, List<Map<String, String>>> calls = new HashMap<>(); // route -> params of each call, oldest first
    private final Set<String> garbled = new HashSet<>(); // routes whose next answer can't be read
    private Map<String, Object> appVersion; // set by a test; null = seed.appVersion

    // ---------------------------------------------------------------- start / stop / point the app at it

    private BackendStub() throws IOException {
        String text;
        try (InputStream in = BackendStub.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IOException("seed.json not on the classpath");
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        seed = GSON.fromJson(text, Seed.class);
        java.util.regex.Matcher picture = java.util.regex.Pattern.compile("\"(/[^\"]+\\.(?:jpg|png))\"").matcher(text);
        while (picture.find()) pictures.add(picture.group(1));
        uploadDir = Files.createTempDirectory("backend-stub-upload");
        registerRoutes();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static BackendStub start() throws IOException {
        BackendStub stub = new BackendStub();
        stub.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.setExecutor(stub.executor);
        stub.server.start();
        stub.base = "http://127.0.0.1:" + stub.server.getAddress().getPort();
        return stub;
    }

    /**
     * Makes a self-signed key pair for host with the JDK's keytool in a new PKCS12 store. The same
     * store serves startTls and, named by javax.net.ssl.trustStore, the run's trust.
     */
    public static void makeKeystore(Path store, char[] password, String host) throws Exception {
        Files.deleteIfExists(store);
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", host, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", new String(password))
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool: " + out);
    }

    /**
     * Starts the same routes over TLS on a port of 127.0.0.1 (0 = a free one; the update centre's
     * https address implies 443). Returns the port.
     */
    public int startTls(Path keystore, char[] password, int port) throws Exception {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        tlsServer.createContext("/", this::handle);
        tlsServer.setExecutor(executor);
        tlsServer.start();
        return tlsServer.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (tlsServer != null) tlsServer.stop(0);
        executor.shutdownNow();
    }

    /** http://127.0.0.1:port (no trailing slash). */
    public String baseUrl() { return base; }

    /** Points the app's UrlUtils at this server. */
    public BackendStub applyToApp() {
        UrlUtils.HOST = base;
        UrlUtils.I_PATH = base + "/";
        UrlUtils.UPLOAD_API = UrlUtils.I_PATH + "file/";
        UrlUtils.IMAGE_API = base;
        UrlUtils.update();
        return this;
    }

    // ---------------------------------------------------------------- test hooks

    /** The SMS code last sent to this phone (null if none is pending). */
    public synchronized String lastSmsCode(String phone) { return smsCodes.get(phone); }

    /** Billing answers paid (sign data, order MAKING, membership on) only after a test sets this. */
    public synchronized void setBillingPaid(boolean paid) { billingPaid = paid; }

    /** Moves an order on as the kitchen would (the app never sends these transitions). */
    public synchronized void setOrderStatus(int orderId, String status) { order(orderId).status = status; }

    public void markArrived(int orderId) { setOrderStatus(orderId, "ARRIVED"); }

    /** Sets what is left of a goods, as sales elsewhere would. */
    public synchronized void setStock(int gid, int stock) { goods(gid).stock = stock; }

    /** The comment stored by comment/add for an order {comment, flavor, packing, service, temperature, praise, pic}, or null. */
    public synchronized Map<String, String> commentOf(int orderId) { return order(orderId).comment; }

    /** What the update centre answers from now on (versionCode null = the seed's version). */
    public synchronized void setAppVersion(String versionCode, String updateMsg, int force) {
        appVersion = versionCode == null ? null : m("versionCode", versionCode, "updateMsg", updateMsg,
                "downloadUrl", seed.appVersion.get("downloadUrl"), "force", force);
    }

    /** Opens (status 1) or closes (0) a live room, as the streamer would. */
    public synchronized void setLiveStatus(int roomId, int status) {
        seed.liveRooms.stream().filter(r -> num(r, "id") == roomId).forEach(r -> r.put("status", status));
    }

    /** The parameters (query and form, first values) of the last call of a route, e.g. "userapi/home/index"; null if none. */
    public synchronized Map<String, String> lastParams(String route) {
        List<Map<String, String>> list = calls.get(route);
        return list == null ? null : list.get(list.size() - 1);
    }

    /** The parameters of every call of a route so far, oldest first. */
    public synchronized List<Map<String, String>> paramsOf(String route) {
        return new ArrayList<>(calls.getOrDefault(route, Collections.emptyList()));
    }

    /** The next call of this route gets a body that isn't JSON, as a broken gateway would send. */
    public synchronized void garbleNext(String route) { garbled.add(route); }

    /** Fixes the server's clock (null = real time); slots, deadlines and coupons follow it. */
    public synchronized void setNow(LocalDateTime now) { fixedNow = now; }

    /** A user's orders, newest first: {id, orderSn, status, store, totalPrice, takeCode}. */
    public synchronized List<Map<String, Object>> ordersOf(String uid) {
        expire();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Order o : newestFirst()) {
            if (String.valueOf(o.uid).equals(uid)) {
                out.add(m("id", o.id, "orderSn", o.orderSn, "status", o.status, "store", o.store,
                        "totalPrice", o.bill.total(), "takeCode", o.takeCode));
            }
        }
        return out;
    }

    /** The uid behind a token, or null. */
    public synchronized String uidOfToken(String token) {
        Integer uid = tokens.get(token);
        return uid == null ? null : String.valueOf(uid);
    }

    /** Lines of the user's delivery (dineIn=false) or dine-in cart: {id, gid, amount, sideDishIds}. */
    public synchronized List<Map<String, Object>> cartOf(String uid, boolean dineIn) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Line l : (dineIn ? dineCarts : carts).getOrDefault(Integer.parseInt(uid), Collections.emptyList())) {
            out.add(m("id", l.id, "gid", l.gid, "amount", l.amount, "sideDishIds", l.sides));
        }
        return out;
    }

    /** The user's addresses as address/list returns them. */
    public synchronized List<Map<String, Object>> addressesOf(String uid) {
        return addresses.stream().filter(a -> String.valueOf(a.uid).equals(uid))
                .map(a -> addressView(a, true)).collect(Collectors.toList());
    }

    /** A user's profile as user/get_user_info returns it, or null. */
    public synchronized Map<String, Object> userInfo(String uid) {
        User u = users.get(Integer.parseInt(uid));
        return u == null ? null : userView(u);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    interface Route { Object handle(Req q) throws Fail; }

    static class Fail extends Exception {
        final int code;

        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private static Fail fail(String msg) { return new Fail(500, msg); }

    class Req {
        final Headers headers;
        final Map<String, List<String>> query = new HashMap<>(), form = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            headers = ex.getRequestHeaders();
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), query);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(headers.getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (body.length > 0) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
            }
        }

        /** A form field, else a query parameter; the first non-empty value, "" when absent. */
        String s(String name) {
            for (Map<String, List<String>> src : Arrays.asList(form, query)) {
                for (String v : src.getOrDefault(name, Collections.emptyList())) {
                    if (!v.isEmpty()) return v;
                }
            }
            return "";
        }

        int i(String name) {
            try {
                return Integer.parseInt(s(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        double d(String name) {
            try {
                return Double.parseDouble(s(name).trim());
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }

        boolean b(String name) { return "true".equalsIgnoreCase(s(name)); }

        String token() {
            for (String h : new String[]{"Auth-Token", "authToken"}) {
                String v = headers.getFirst(h);
                if (v != null && !v.isEmpty()) return v;
            }
            String v = s("Auth-Token");
            return v.isEmpty() ? s("authToken") : v;
        }

        User userOrNull() {
            Integer uid = tokens.get(token());
            return uid == null ? null : users.get(uid);
        }

        User user() throws Fail {
            User u = userOrNull();
            if (u == null) throw new Fail(401, "登录已失效，请重新登录");
            return u;
        }

        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                String name = attr(head, "name");
                if (name == null) continue;
                String fileName = attr(head, "filename");
                if (fileName != null) {
                    files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                    fileNames.put(name, new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                } else {
                    form.computeIfAbsent(name, k -> new ArrayList<>())
                            .add(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private String attr(String head, String key) {
            int at = head.indexOf(" " + key + "=\"");
            if (at < 0) at = head.indexOf(";" + key + "=\"");
            if (at < 0) return null;
            int from = at + key.length() + 3;
            return head.substring(from, head.indexOf('"', from));
        }
    }

    private static void parseUrlEncoded(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("upload/") && "GET".equals(ex.getRequestMethod())) {
                Path file = uploadDir.resolve(path.substring(7)).normalize();
                if (file.startsWith(uploadDir) && Files.isRegularFile(file)) {
                    send(ex, 200, Files.readAllBytes(file), "image/jpeg");
                } else {
                    send(ex, 404, new byte[0], "text/plain");
                }
                return;
            }
            if (pictures.contains("/" + path) && "GET".equals(ex.getRequestMethod())) {
                send(ex, 200, placeholderPicture("/" + path), "image/png");
                return;
            }
            if (path.startsWith("advert/") && "GET".equals(ex.getRequestMethod())) {
                byte[] media = advertMedia("/" + path);
                send(ex, media == null ? 404 : 200, media == null ? new byte[0] : media, "audio/wav");
                return;
            }
            Route route = routes.get(path);
            Map<String, Object> env = new LinkedHashMap<>();
            if (route == null) {
                env.put("code", 404);
                env.put("msg", "接口不存在：" + path);
                env.put("success", false);
            } else {
                Req q = new Req(ex);
                try {
                    Object data;
                    synchronized (this) {
                        Map<String, String> params = new HashMap<>();
                        q.query.forEach((k, v) -> params.put(k, v.get(0)));
                        q.form.forEach((k, v) -> params.put(k, v.get(0)));
                        calls.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
                        if (garbled.remove(path)) {
                            send(ex, 200, "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8), "text/html");
                            return;
                        }
                        expire();
                        data = route.handle(q);
                    }
                    env.put("code", 200);
                    env.put("msg", "操作成功");
                    env.put("data", data);
                    env.put("success", true);
                } catch (Fail f) {
                    env.put("code", f.code);
                    env.put("msg", f.getMessage());
                    if (f instanceof AdvertAnswer) env.put("data", ((AdvertAnswer) f).data);
                    env.put("success", false);
                }
            }
            send(ex, 200, GSON.toJson(env).getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, GSON.toJson(m("code", 500, "msg", "服务器繁忙，请稍后再试", "success", false))
                    .getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
        }
    }

    /** A plain placeholder for a picture: a small PNG of one solid colour, which the path picks. */
    private static byte[] placeholderPicture(String path) throws IOException {
        int width = 160, height = 120;
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, java.awt.Color.HSBtoRGB((path.hashCode() & 0xFFFF) / 65536f, 0.4f, 0.85f));
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void registerRoutes() {
        Map<String, Route> u = new LinkedHashMap<>();
        // auth and user
        u.put("auth/send_verify_code", this::sendVerifyCode);
        u.put("auth/sms_login", this::smsLogin);
        u.put("auth/logout", this::logout);
        u.put("auth/delete_account", this::deleteAccount);
        u.put("user/get_user_info", q -> userView(q.user()));
        u.put("user/edit_user", this::editUser);
        u.put("member/get_member", this::getMember);
        u.put("member/create", this::createMember);
        // home, areas, stores, addresses
        u.put("home/index", this::homeIndex);
        u.put("address/area_list", this::areaList);
        u.put("address/kitchen_list", this::kitchenList);
        u.put("address/get_address_template", this::addressTemplate);
        u.put("address/add", q -> saveAddress(q, false));
        u.put("address/edit", q -> saveAddress(q, true));
        u.put("address/clear", this::clearAddress);
        u.put("address/list", q -> addressesOf(String.valueOf(q.user().id)));
        u.put("address/order_address_list", this::orderAddressList);
        // goods and carts
        u.put("goods/list", q -> goodsList(q, false));
        u.put("goods/dineinList", q -> goodsList(q, true));
        u.put("goods/detail", this::goodsDetail);
        u.put("goods/get_drink_goods_list", this::drinkList);
        u.put("cart/add", q -> cartAdd(q, false));
        u.put("cart/addDinein", q -> cartAdd(q, true));
        u.put("cart/change_num", q -> changeNum(q, false));
        u.put("cart/change_num_dinein", q -> changeNum(q, true));
        u.put("cart/clear", q -> cartClear(q, false));
        u.put("cart/clearDinein", q -> cartClear(q, true));
        u.put("cart/list", this::cartList);
        u.put("cart/listDinein", this::cartListDinein);
        u.put("cart/detail_count", this::detailCount);
        // orders
        u.put("order/get_delivery_time_list", q -> slots());
        u.put("order/get_order_drink", this::orderDrink);
        u.put("order/preview", this::preview);
        u.put("order/create", this::create);
        u.put("order/previewDinein", this::previewDinein);
        u.put("order/createDinein", this::createDinein);
        u.put("store/time_list", this::storeTimeList);
        u.put("order/detail", this::orderDetail);
        u.put("order/detailDinein", this::orderDetailDinein);
        u.put("order/list", this::orderList);
        u.put("order/listDinein", this::orderListDinein);
        u.put("order/cancel", this::cancel);
        u.put("order/check_order_stock", this::checkStock);
        u.put("order/take_meal", this::takeMeal);
        u.put("order/done", this::done);
        u.put("order/get_dish_discount", this::dishDiscount);
        u.put("comment/add", this::commentAdd);
        // coupons, adverts, live
        u.put("user_coupon/list", q -> couponList(q, false));
        u.put("user_coupon/order_coupon_list", q -> couponList(q, true));
        u.put("advert/getAdvertResource", this::advertResource);
        u.put("advert/getAdvertReward", this::advertReward);
        u.put("live/index", this::liveIndex);
        u.put("live/barrage", this::liveBarrage);
        u.put("live/popBarrage", this::popBarrage);
        u.forEach((k, v) -> routes.put("userapi/" + k, v));
        routes.put("other/get_app_config", q -> appConfig());
        routes.put("pay/create_sign", this::createSign);
        routes.put("file/upload", this::upload);
        routes.put("api/uc/version", q -> absolute(appVersion != null ? appVersion : seed.appVersion, "downloadUrl"));
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** A whole number of a seed.json object (Gson reads them as Long). */
    static int num(Map<String, Object> map, String key) { return ((Number) map.get(key)).intValue(); }

    static double r2(double v) { return Math.round(v * 100) / 100.0; }

    private LocalDateTime now() { return fixedNow != null ? fixedNow : LocalDateTime.now(); }

    private Map<String, Object> absolute(Map<String, Object> src, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>(src);
        for (String k : keys) {
            Object v = out.get(k);
            if (v instanceof String && ((String) v).startsWith("/")) out.put(k, base + v);
        }
        return out;
    }

    private Map<String, Object> appConfig() {
        return absolute(seed.appConfig, "memberUrl", "serviceUrl", "privateUrl");
    }

    private Goods goods(int id) {
        for (Goods g : seed.goods) if (g.id == id) return g;
        return null;
    }

    private Place find(List<Place> list, int id) {
        for (Place p : list) if (p.id == id) return p;
        return null;
    }

    private Place area(int id) { return find(seed.areas, id); }

    private Place store(int id) { return find(seed.stores, id); }

    private Place storeOrFail(int id) throws Fail {
        Place s = store(id);
        if (s == null) throw fail("门店不存在");
        return s;
    }

    private Order order(int id) {
        for (Order o : orders) if (o.id == id) return o;
        throw new IllegalArgumentException("no order " + id);
    }

    private Order myOrder(Req q, int id) throws Fail {
        User u = q.user();
        for (Order o : orders) if (o.id == id && o.uid == u.id) return o;
        throw fail("订单不存在");
    }

    private List<Order> newestFirst() {
        List<Order> list = new ArrayList<>(orders);
        list.sort(Comparator.comparingInt((Order o) -> o.id).reversed());
        return list;
    }

    private static double distanceKm(Place p, double lat, double lng) {
        double dLat = Math.toRadians(p.latitude - lat), dLng = Math.toRadians(p.longitude - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(p.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String distanceText(double km) {
        return km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
    }

    /** Places matching the keyword, nearest first when lat/lng are given. */
    private List<Place> nearest(List<Place> places, Req q) {
        String keyword = q.s("keyword");
        double lat = q.d("latitude"), lng = q.d("longitude");
        List<Place> list = places.stream().filter(p -> p.name.contains(keyword)).collect(Collectors.toList());
        if (!Double.isNaN(lat) && !Double.isNaN(lng)) list.sort(Comparator.comparingDouble(p -> distanceKm(p, lat, lng)));
        return list;
    }

    private String distanceOf(Place p, Req q) {
        double lat = q.d("latitude"), lng = q.d("longitude");
        return Double.isNaN(lat) || Double.isNaN(lng) ? null : distanceText(distanceKm(p, lat, lng));
    }

    private List<Map<String, Object>> activityTags(Place p) {
        List<Map<String, Object>> tags = new ArrayList<>();
        for (Reduce r : p.fullReduce) {
            tags.add(m("activityName", "满减", "activityMsg", "满" + fmt(r.threshold) + "减" + fmt(r.reduce), "status", true));
        }
        for (Promo promo : Arrays.asList(p.durationPromo, p.areaPromo)) {
            if (promo != null) tags.add(m("activityName", promo.remark, "activityMsg", promo.text, "status", true));
        }
        return tags;
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    // ---------------------------------------------------------------- auth and user

    private Object sendVerifyCode(Req q) throws Fail {
        String phone = q.s("phoneNumber");
        if (!phone.matches("1\\d{10}")) throw fail("请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("[BackendStub] 短信验证码 " + phone + ": " + code);
        return null;
    }

    private Object smsLogin(Req q) throws Fail {
        String phone = q.s("phone");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(q.s("verifyCode"))) throw fail("验证码错误");
        smsCodes.remove(phone);
        User user = users.values().stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
        if (user == null) {
            user = new User();
            user.id = nextUid++;
            user.phone = phone;
            user.nickname = "用户" + phone.substring(7);
            users.put(user.id, user);
            for (CouponDef def : seed.coupons) {
                UCoupon c = new UCoupon();
                c.id = nextCoupon++;
                c.uid = user.id;
                c.def = def;
                c.start = now();
                c.end = now().plusDays(def.days);
                coupons.add(c);
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.id);
        Map<String, Object> data = userView(user);
        data.put("uid", String.valueOf(user.id));
        data.put("authToken", token);
        return data;
    }

    private Map<String, Object> userView(User u) {
        return m("id", u.id, "phone", u.phone, "nickname", u.nickname, "avatar", u.avatar, "status", u.status,
                "openId", u.openId);
    }

    private Object logout(Req q) {
        return tokens.remove(q.token()) != null;
    }

    private Object deleteAccount(Req q) throws Fail {
        User u = q.user();
        tokens.values().removeIf(id -> id == u.id);
        users.remove(u.id);
        carts.remove(u.id);
        dineCarts.remove(u.id);
        addresses.removeIf(a -> a.uid == u.id);
        return null;
    }

    private Object editUser(Req q) throws Fail {
        User u = q.user();
        if (!q.s("nickname").isEmpty() && !"null".equals(q.s("nickname"))) u.nickname = q.s("nickname");
        if (!"null".equals(q.s("avatar"))) u.avatar = q.s("avatar");
        if (!q.s("openId").isEmpty() && !"null".equals(q.s("openId"))) u.openId = q.s("openId");
        if (q.s("status").matches("\\d+")) u.status = q.i("status");
        return null;
    }

    private Object upload(Req q) throws Fail {
        q.user();
        byte[] file = q.files.get("file");
        if (file == null || file.length == 0) throw fail("请选择图片");
        String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        try {
            Files.write(uploadDir.resolve(name), file);
        } catch (IOException e) {
            throw fail("上传失败");
        }
        return base + "/upload/" + name;
    }

    private boolean isMember(User u) { return u != null && u.memberEnd != null && now().isBefore(u.memberEnd); }

    private Object getMember(Req q) {
        User u = q.userOrNull();
        MemberTerms t = seed.member;
        return m("memberFlag", isMember(u),
                "startTime", u == null || u.memberEnd == null ? null : u.memberEnd.minusDays(t.days).format(TIME),
                "endTime", u == null || u.memberEnd == null ? null : u.memberEnd.format(TIME),
                "money", u == null ? 0.0 : u.memberMoney, "memberPrice", t.price, "useDiscount", t.useDiscount,
                "memberDesc", t.memberDesc, "memberUrl", base + t.memberUrl);
    }

    private Object createMember(Req q) throws Fail {
        int id = nextOrder++;
        memberOrders.put(id, q.user().id);
        return String.valueOf(id);
    }

    // ---------------------------------------------------------------- billing

    private Object createSign(Req q) throws Fail {
        User u = q.user();
        int bizId = q.i("bizId");
        Order order = null;
        if ("MEMBER_ORDER".equals(q.s("bizType"))) {
            if (!Integer.valueOf(u.id).equals(memberOrders.get(bizId))) throw fail("会员订单不存在");
        } else {
            order = myOrder(q, bizId);
            if (!"WAIT_PAY".equals(order.status)) throw fail("订单状态已变更，无需支付");
        }
        if (!billingPaid) throw new Fail(402, "支付服务暂不可用，订单未支付");
        if (order != null) {
            order.status = "MAKING";
        } else {
            memberOrders.remove(bizId);
            u.memberEnd = (isMember(u) ? u.memberEnd : now()).plusDays(seed.member.days);
            u.memberMoney = r2(u.memberMoney + seed.member.money);
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        return m("alipay", "biz_id=" + bizId + "&nonce=" + nonce, "prepayId", "wx" + nonce.substring(0, 16),
                "packageValue", "Sign=WXPay", "nonceStr", nonce,
                "timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", nonce.toUpperCase());
    }

    // ---------------------------------------------------------------- home, areas, stores, addresses

    private Place areaFor(Req q) {
        Place a = area(q.i("areaId"));
        if (a != null) return a;
        List<Place> near = nearest(seed.areas, q);
        return near.isEmpty() ? seed.areas.get(0) : near.get(0);
    }

    private Object homeIndex(Req q) {
        Place a = areaFor(q);
        return m("areaId", a.id, "areaName", a.name, "bannerUrl", a.bannerUrl, "bottomBannerUrl", a.bottomBannerUrl);
    }

    private Map<String, Object> goodsBrief(Goods g) {
        return m("id", g.id, "gname", g.gname, "pic", g.pic, "price", g.price);
    }

    /** What area and store views share. */
    private Map<String, Object> placeView(Place p, Req q) {
        return m("id", p.id, "areaName", p.name, "latitude", String.valueOf(p.latitude),
                "longitude", String.valueOf(p.longitude), "distance", distanceOf(p, q),
                "pickUpAddress", p.pickUpAddress, "activityMsgDTOS", activityTags(p));
    }

    private Object areaList(Req q) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Place a : nearest(seed.areas, q)) {
            Map<String, Object> v = placeView(a, q);
            v.put("addressPic", a.addressPic);
            out.add(v);
        }
        return out;
    }

    private Map<String, Object> storeView(Place s, Req q) {
        Map<String, Object> v = placeView(s, q);
        v.putAll(m("name", s.name, "phone", s.phone, "startTime", s.startTime, "endTime", s.endTime,
                "kitchen", m("id", s.kitchenId, "phone", s.phone)));
        return v;
    }

    private Object kitchenList(Req q) {
        return nearest(seed.stores, q).stream().map(s -> storeView(s, q)).collect(Collectors.toList());
    }

    private Object addressTemplate(Req q) throws Fail {
        q.user();
        int areaId = q.i("areaId");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : seed.addressTemplates) {
            if (num(t, "areaId") == areaId) {
                out.add(m("id", num(t, "id"), "parentId", num(t, "parentId"),
                        "addressName", t.get("addressName")));
            }
        }
        return out;
    }

    private Address myAddress(User u, int id) {
        return addresses.stream().filter(a -> a.id == id && a.uid == u.id).findFirst().orElse(null);
    }

    private Object saveAddress(Req q, boolean edit) throws Fail {
        User u = q.user();
        Address a;
        if (edit) {
            a = myAddress(u, q.i("id"));
            if (a == null) throw fail("地址不存在");
        } else {
            a = new Address();
        }
        if (q.s("contacts").trim().isEmpty()) throw fail("请填写联系人");
        if (!q.s("phone").matches("1\\d{10}")) throw fail("请输入正确的手机号");
        Place area = area(q.i("areaId"));
        if (area == null) throw fail("请选择所在园区");
        a.uid = u.id;
        a.areaId = area.id;
        a.address = q.s("address").isEmpty() ? area.name : q.s("address");
        a.building = q.s("building");
        a.houseNumber = q.s("houseNumber");
        a.contacts = q.s("contacts");
        a.gender = q.s("gender");
        a.label = q.s("label");
        a.phone = q.s("phone");
        a.latitude = q.s("latitude").matches("-?[\\d.]+") ? q.s("latitude") : String.valueOf(area.latitude);
        a.longitude = q.s("longitude").matches("-?[\\d.]+") ? q.s("longitude") : String.valueOf(area.longitude);
        if (!edit) {
            a.id = nextAddress++;
            addresses.add(a);
        }
        return null;
    }

    private Object clearAddress(Req q) throws Fail {
        User u = q.user();
        if (!addresses.removeIf(a -> a.id == q.i("id") && a.uid == u.id)) throw fail("地址不存在");
        return null;
    }

    private Map<String, Object> addressView(Address a, boolean deliverable) {
        return m("id", a.id, "uid", a.uid, "areaId", a.areaId, "address", a.address, "building", a.building,
                "storied", a.building, "houseNumber", a.houseNumber, "contacts", a.contacts, "gender", a.gender,
                "label", a.label, "phone", a.phone, "latitude", a.latitude, "longitude", a.longitude,
                "scope", deliverable ? 1 : 2, "status", deliverable);
    }

    private Object orderAddressList(Req q) throws Fail {
        User u = q.user();
        int areaId = q.i("areaId");
        return addresses.stream().filter(a -> a.uid == u.id).map(a -> addressView(a, a.areaId == areaId))
                .collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- goods

    /** Delivery goods (not a side) that an area sells. */
    private static boolean onMenu(Goods g, int areaId) {
        return g.storeId == 0 && !g.side && (g.areaIds == null || g.areaIds.contains(areaId));
    }

    private boolean soldIn(Goods g, int areaId, int dishType) {
        return onMenu(g, areaId) && (g.dishTypes == null || g.dishTypes.contains(dishType));
    }

    private List<Line> cart(Map<Integer, List<Line>> carts, User u) {
        return u == null ? new ArrayList<>() : carts.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    private Object goodsList(Req q, boolean dineIn) throws Fail {
        User u = q.userOrNull();
        Place place;
        List<Goods> list;
        if (dineIn) {
            place = storeOrFail(q.i("areaId"));
            list = seed.goods.stream().filter(g -> g.storeId == place.id).collect(Collectors.toList());
        } else {
            place = areaFor(q);
            list = seed.goods.stream().filter(g -> soldIn(g, place.id, q.i("dishType"))).collect(Collectors.toList());
        }
        String keyword = q.s("keyword");
        List<Line> cart = cart(dineIn ? dineCarts : carts, u);
        List<Map<String, Object>> goods = new ArrayList<>();
        Set<Integer> cids = new HashSet<>();
        for (Goods g : list) {
            if (!g.gname.contains(keyword)) continue;
            int amount = cart.stream().filter(l -> l.gid == g.id).mapToInt(l -> l.amount).sum();
            int carId = cart.stream().filter(l -> l.gid == g.id).mapToInt(l -> l.id).findFirst().orElse(0);
            goods.add(m("id", g.id, "cid", g.cid, "gname", g.gname, "pic", g.pic, "price", g.price,
                    "originalPrice", g.originalPrice, "expectedPrice", g.price, "amount", amount, "num", amount,
                    "carId", carId, "pepper", g.pepper, "type", g.type, "sellout", g.stock <= 0, "content", g.content));
            cids.add(g.cid);
        }
        List<Map<String, Object>> classes = seed.classes.stream()
                .filter(c -> cids.contains(c.id) && c.storeId == (dineIn ? place.id : 0))
                .map(c -> m("id", c.id, "className", c.className, "check", false)).collect(Collectors.toList());
        Map<String, Object> data = m("goodsClassDTOS", classes, "goodsDTOS", goods);
        if (dineIn) {
            data.put("store", storeView(place, q));
        } else {
            data.put("timeReminder", place.timeReminder);
            data.put("activityMsgDTOS", activityTags(place));
        }
        return data;
    }

    private Object goodsDetail(Req q) throws Fail {
        Goods g = goods(q.i("gid"));
        if (g == null || g.side) throw fail("商品不存在");
        List<Map<String, Object>> must = g.mustChoice.stream().map(id -> goodsBrief(goods(id))).collect(Collectors.toList());
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Group gr : g.groups) {
            List<Map<String, Object>> opts = new ArrayList<>();
            for (int id : gr.goodsIds) {
                Map<String, Object> o = goodsBrief(goods(id));
                o.put("is_checked", false);
                opts.add(o);
            }
            groups.add(m("typeName", gr.typeName, "goodsDTOS", opts));
        }
        Map<String, Object> main = goodsBrief(g);
        main.put("content", g.content);
        main.put("originalPrice", g.originalPrice);
        return m("mainGoods", main, "mastChoiceGoodsDTOS", must, "goodsListDTOS", groups);
    }

    private Object drinkList(Req q) throws Fail {
        q.user();
        return seed.goods.stream().filter(g -> g.drink && g.stock > 0)
                .map(g -> m("id", g.id, "gname", g.gname, "pic", g.pic, "price", g.price, "originalPrice", g.originalPrice))
                .collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- carts

    private static List<Integer> sideIds(String raw) {
        TreeSet<Integer> set = new TreeSet<>();
        for (String s : raw.split(",")) {
            if (s.trim().matches("\\d+")) set.add(Integer.parseInt(s.trim()));
        }
        return new ArrayList<>(set);
    }

    private String sideText(Line l) {
        return l.sides.stream().map(id -> goods(id).gname).collect(Collectors.joining(","));
    }

    private double unit(Line l, boolean original) {
        Goods g = goods(l.gid);
        double v = original ? g.originalPrice : g.price;
        for (int id : l.sides) v += original ? goods(id).originalPrice : goods(id).price;
        return r2(v);
    }

    private Object cartAdd(Req q, boolean dineIn) throws Fail {
        User u = q.user();
        Goods g = goods(q.i("gid"));
        if (g == null || g.side || (g.storeId != 0) != dineIn) throw fail("商品不存在");
        if (g.stock <= 0) throw fail("商品已售罄");
        List<Integer> sides = sideIds(q.s("sideDishIds"));
        for (int id : sides) {
            Goods s = goods(id);
            if (s == null || !s.side) throw fail("规格不存在");
        }
        int amount = Math.max(1, q.i("amount"));
        List<Line> cart = cart(dineIn ? dineCarts : carts, u);
        Line line = cart.stream().filter(l -> l.gid == g.id && l.sides.equals(sides)).findFirst().orElse(null);
        if (line == null) {
            line = new Line();
            line.id = nextLine++;
            line.gid = g.id;
            line.sides = sides;
            line.storeId = g.storeId;
            cart.add(line);
        }
        line.amount += amount;
        return true;
    }

    private Object changeNum(Req q, boolean dineIn) throws Fail {
        List<Line> cart = cart(dineIn ? dineCarts : carts, q.user());
        Line line = cart.stream().filter(l -> l.id == q.i("id")).findFirst().orElse(null);
        if (line == null) throw new Fail(400, "购物车中没有该商品"); // bad requests (400): a stale line, too many
        int amount = q.i("amount");
        if (amount <= 0) {
            cart.remove(line);
        } else {
            if (amount > goods(line.gid).stock) throw new Fail(400, "库存不足");
            line.amount = amount;
        }
        return true;
    }

    private Object cartClear(Req q, boolean dineIn) throws Fail {
        cart(dineIn ? dineCarts : carts, q.user()).clear();
        return dineIn ? true : null;
    }

    private Object detailCount(Req q) throws Fail {
        List<Integer> sides = sideIds(q.s("sideDishIds"));
        Line line = cart(carts, q.user()).stream().filter(l -> l.gid == q.i("gid") && l.sides.equals(sides))
                .findFirst().orElse(null);
        return line == null ? m("cartId", null, "count", 0) : m("cartId", String.valueOf(line.id), "count", line.amount);
    }

    /** The delivery-cart lines sold for this area and meal. */
    private List<Line> deliveryLines(User u, Place area, int dishType) {
        return cart(carts, u).stream().filter(l -> soldIn(goods(l.gid), area.id, dishType)).collect(Collectors.toList());
    }

    private Bill bill(List<Line> lines, Place p) {
        Bill b = new Bill();
        b.lines = lines;
        for (Line l : lines) {
            b.count += l.amount;
            b.goods += unit(l, false) * l.amount;
            b.orig += unit(l, true) * l.amount;
        }
        b.goods = r2(b.goods);
        b.orig = r2(b.orig);
        b.pack = r2(p.packageFee * b.count);
        b.origDeliv = b.count > 0 ? p.deliveryFee : 0;
        b.deliv = p.freeDeliveryOver > 0 && b.goods >= p.freeDeliveryOver ? 0 : b.origDeliv;
        Reduce next = null;
        for (Reduce r : p.fullReduce) {
            if (b.goods >= r.threshold) b.reduce = Math.max(b.reduce, r.reduce);
            else if (next == null || r.threshold < next.threshold) next = r;
        }
        if (b.reduce > 0) b.activityMsg = "已享满减，立减" + fmt(b.reduce) + "元";
        else if (next != null) b.activityMsg = "再买" + fmt(r2(next.threshold - b.goods)) + "元可减" + fmt(next.reduce) + "元";
        else b.activityMsg = "";
        return b;
    }

    private Map<String, Object> lineView(Line l) {
        Goods g = goods(l.gid);
        return m("id", l.id, "gid", l.gid, "gname", g.gname, "pic", g.pic, "sideDish", sideText(l),
                "price", unit(l, false), "originalPrice", unit(l, true), "amount", l.amount,
                "realPrice", r2(unit(l, false) * l.amount));
    }

    private List<Map<String, Object>> lineViews(Bill b) {
        return b.lines.stream().map(this::lineView).collect(Collectors.toList());
    }

    private Map<String, Object> cartView(Bill b, Place p) {
        return m("activityMsg", b.activityMsg, "packageFee", b.pack, "expectedPrice", r2(b.goods - b.reduce),
                "originalPrice", b.orig, "deliveryFee", b.deliv, "goodsCount", b.count,
                "bannerUrl", p.bannerUrl.isEmpty() ? "" : p.bannerUrl.get(0),
                "cartDTOS", lineViews(b));
    }

    private Object cartList(Req q) throws Fail {
        Place area = areaFor(q);
        return cartView(bill(deliveryLines(q.user(), area, q.i("dishType")), area), area);
    }

    private Object cartListDinein(Req q) throws Fail {
        Place store = storeOrFail(q.i("areaId"));
        return cartView(storeBill(q.user(), store), store);
    }

    // ---------------------------------------------------------------- delivery slots

    private List<Map<String, Object>> slots() {
        List<Map<String, Object>> out = new ArrayList<>();
        LocalDate today = now().toLocalDate();
        for (SlotDef d : seed.slots) {
            String span = d.start + "-" + d.end;
            String dayName = d.day == 0 ? "今天" : d.day == 1 ? "明天" : today.plusDays(d.day).toString();
            boolean open = d.cutoff == null || now().toLocalTime().isBefore(LocalTime.parse(d.cutoff));
            out.add(m("value", d.value, "extra", today.plusDays(d.day).toString(), "label", dayName + " " + span,
                    "dishTypeStr", d.name + "(" + span + ")", "status", open));
        }
        return out;
    }

    private SlotDef slotDef(int dishType) {
        for (SlotDef d : seed.slots) if (d.value == dishType) return d;
        return null;
    }

    // ---------------------------------------------------------------- preview / create (delivery)

    /** The user's coupons that can pay part of this bill now. */
    private java.util.stream.Stream<UCoupon> usableCoupons(User u, Bill b) {
        return coupons.stream().filter(c -> c.uid == u.id && couponUsable(c) && couponFits(c, b));
    }

    private boolean couponUsable(UCoupon c) {
        return c.orderId == null && !now().isBefore(c.start) && now().isBefore(c.end);
    }

    private boolean couponFits(UCoupon c, Bill b) {
        if (b.count == 0 || b.goods < c.def.threshold) return false;
        return c.def.goodsIds.isEmpty() || b.lines.stream().anyMatch(l -> sideIds(c.def.goodsIds).contains(l.gid));
    }

    /** The early-order promo applies to slots of a later day. */
    private static boolean durationOk(Place area, SlotDef slot) {
        return area.durationPromo != null && slot != null && slot.day > 0;
    }

    /**
     * Applies the chosen coupon or promo, and the advert reward, the way both preview and create
     * price them. As on the app's order page, a coupon and the two promos are one choice: with a
     * coupon chosen neither promo applies.
     */
    private void applyDiscounts(Req q, User u, Bill b, Place area, SlotDef slot) {
        b.usedCoupon = usableCoupons(u, b).filter(c -> c.id == q.i("couponId")).findFirst().orElse(null);
        if (b.usedCoupon != null) {
            CouponDef c = b.usedCoupon.def;
            b.coupon = "DISCOUNT".equals(c.type) ? r2(b.goods * (1 - c.discount)) : Math.min(c.amount, b.goods);
        } else if (q.b("activityDuration") && durationOk(area, slot)) {
            b.duration = area.durationPromo.price;
            b.durationRemark = area.durationPromo.text;
        } else if (q.b("activityArea") && area.areaPromo != null) {
            b.area = area.areaPromo.price;
            b.areaRemark = area.areaPromo.text;
        }
        if (u.freeMeal != null && b.count > 0) {
            b.random = Math.max(0, r2(b.goods - b.reduce - b.duration - b.area - b.coupon));
            b.randomRemark = "看视频免单";
        }
    }

    private Map<String, Object> previewView(User u, Bill b, Place area, SlotDef slot) {
        boolean durationOk = durationOk(area, slot);
        Map<String, Object> data = m("cartDTOS", lineViews(b),
                "activityMsg", b.activityMsg, "totalPrice", b.total(), "discountPrice", b.discount(),
                "packageFee", b.pack, "originalDeliveryFee", b.origDeliv, "deliveryFee", b.deliv,
                "activityDuration", durationOk ? area.durationPromo.text : "", "activityDurationStatus", durationOk,
                "activityDurationPrice", durationOk ? area.durationPromo.price : 0.0,
                "activityDurationRemark", durationOk ? area.durationPromo.remark : "",
                "activityAreaStatus", area.areaPromo != null,
                "activityAreaPrice", area.areaPromo != null ? area.areaPromo.price : 0.0,
                "activityAreaRemark", area.areaPromo != null ? area.areaPromo.remark : "",
                "couponStatus", usableCoupons(u, b).findAny().isPresent(), "couponPrice", b.coupon,
                "orderDeadLine", slot == null || slot.cutoff == null ? "" : "今日" + slot.cutoff + "截止下单",
                "advertForFreeMsg", rewards.contains(rewardKey(u)) ? "今日免单特权已领取，观看视频支持我们" : "看视频可享受免单特权");
        Address last = null;
        for (Order o : newestFirst()) {
            if (o.uid == u.id && !o.store && o.placeId == area.id && o.address != null) {
                int id = (Integer) o.address.get("id");
                last = addresses.stream().filter(a -> a.id == id).findFirst().orElse(null);
                if (last != null) break;
            }
        }
        if (last == null) {
            last = addresses.stream().filter(a -> a.uid == u.id && a.areaId == area.id).reduce((x, y) -> y).orElse(null);
        }
        data.put("previewAddressDTO", last == null ? m("id", 0) : m("id", last.id, "areaId", last.areaId,
                "address", last.address, "contacts", last.contacts, "phone", last.phone, "label", last.label));
        return data;
    }

    private Object preview(Req q) throws Fail {
        User u = q.user();
        Place area = areaFor(q);
        SlotDef slot = slotDef(q.i("dishType"));
        Bill b = bill(deliveryLines(u, area, q.i("dishType")), area);
        applyDiscounts(q, u, b, area, slot);
        return previewView(u, b, area, slot);
    }

    private Order newOrder(User u, Bill b, boolean store) {
        Order o = new Order();
        o.id = nextOrder++;
        o.uid = u.id;
        o.store = store;
        o.ctime = now();
        o.deadline = o.ctime.plusMinutes(seed.payMinutes);
        o.orderSn = o.ctime.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%06d", o.id);
        o.bill = b;
        for (Line l : b.lines) {
            Map<String, Object> v = lineView(l);
            v.remove("id");
            o.lines.add(v);
        }
        if (b.usedCoupon != null) {
            b.usedCoupon.orderId = o.id;
            b.usedCoupon.usedAt = o.ctime;
        }
        orders.add(o);
        return o;
    }

    /** An order needs goods, all in stock. */
    private void checkOrderable(Bill b) throws Fail {
        if (b.count == 0) throw fail("购物车是空的");
        for (Line l : b.lines) if (goods(l.gid).stock < l.amount) throw fail(goods(l.gid).gname + "库存不足");
    }

    private Object create(Req q) throws Fail {
        User u = q.user();
        Address addr = myAddress(u, q.i("addressId"));
        if (addr == null) throw fail("请选择收货地址");
        Place area = area(q.i("areaId")) != null ? area(q.i("areaId")) : area(addr.areaId);
        if (addr.areaId != area.id) throw fail("收货地址不在配送范围内");
        int dishType = q.i("dishType");
        Map<String, Object> slot = slots().stream()
                .filter(s -> (Integer) s.get("value") == dishType && s.get("extra").equals(q.s("deliveryTime")))
                .findFirst().orElse(null);
        if (slot == null || !(Boolean) slot.get("status")) throw fail("该时段已截止下单，请重新选择配送时间");
        Bill b = bill(deliveryLines(u, area, dishType), area);
        checkOrderable(b);
        applyDiscounts(q, u, b, area, slotDef(dishType));
        Order o = newOrder(u, b, false);
        o.placeId = area.id;
        o.dishType = dishType;
        o.deliveryTime = q.s("deliveryTime");
        o.remark = q.s("remark");
        o.takeCode = String.format("%06d", random.nextInt(1_000_000));
        o.address = m("id", addr.id, "address", addr.address, "building", addr.building,
                "houseNumber", addr.houseNumber, "contacts", addr.contacts, "gender", addr.gender, "phone", addr.phone);
        if (b.random > 0) u.freeMeal = null;
        carts.get(u.id).removeAll(b.lines);
        return String.valueOf(o.id);
    }

    private Object orderDrink(Req q) throws Fail {
        User u = q.user();
        Place area = areaFor(q);
        return deliveryLines(u, area, q.i("dishType")).stream().anyMatch(l -> goods(l.gid).drink);
    }

    // ---------------------------------------------------------------- store (dine-in) orders

    private Object storeTimeList(Req q) throws Fail {
        q.user();
        Place s = storeOrFail(q.i("storeId"));
        LocalDateTime earliest = now().plusMinutes(20);
        List<List<String>> days = new ArrayList<>();
        for (int d = 0; d < 3; d++) {
            List<String> day = new ArrayList<>();
            LocalDate date = now().toLocalDate().plusDays(d);
            for (LocalDateTime t = date.atTime(LocalTime.parse(s.startTime)); !t.isAfter(date.atTime(LocalTime.parse(s.endTime)));
                 t = t.plusMinutes(30)) {
                if (t.isAfter(earliest)) day.add(t.format(SLOT));
            }
            days.add(day);
        }
        return m("today", days.get(0), "tomorrow", days.get(1), "thirdDay", days.get(2));
    }

    private Bill storeBill(User u, Place store) {
        List<Line> lines = cart(dineCarts, u).stream().filter(l -> l.storeId == store.id).collect(Collectors.toList());
        return bill(lines, store);
    }

    private Object previewDinein(Req q) throws Fail {
        User u = q.user();
        Place store = storeOrFail(q.i("areaId"));
        Bill b = storeBill(u, store);
        return m("store", storeView(store, q), "cartDTOS", lineViews(b),
                "totalPrice", b.total(), "discountPrice", b.discount(), "packageFee", b.pack,
                "originalDeliveryFee", b.origDeliv, "deliveryFee", b.deliv, "activityMsg", b.activityMsg,
                "activityDuration", "", "activityDurationStatus", false, "activityDurationPrice", 0.0,
                "activityAreaStatus", false, "activityAreaPrice", 0.0,
                "couponStatus", usableCoupons(u, b).findAny().isPresent(),
                "couponPrice", 0.0, "previewAddressDTO", m("id", 0));
    }

    private static String fetchTypeDesc(int type) {
        return type == 1 ? "店内用餐" : type == 3 ? "用户自提" : type == 4 ? "外卖配送" : null;
    }

    private Object createDinein(Req q) throws Fail {
        User u = q.user();
        Place store = storeOrFail(q.i("areaId"));
        int fetchType = q.i("fetchType");
        if (fetchTypeDesc(fetchType) == null) throw fail("请选择就餐方式");
        if (fetchType == 1 && q.s("code").isEmpty()) throw fail("请扫描桌上的二维码");
        if (fetchType == 4 && q.s("address").trim().isEmpty()) throw fail("请填写配送地址");
        LocalDateTime fetchTime;
        try {
            fetchTime = LocalDateTime.parse(q.s("deliveryTime"), TIME);
        } catch (RuntimeException e) {
            throw fail("请选择取餐时间");
        }
        if (fetchTime.isBefore(now())) throw fail("取餐时间已过，请重新选择");
        Bill b = storeBill(u, store);
        checkOrderable(b);
        Order o = newOrder(u, b, true);
        o.placeId = store.id;
        o.fetchType = fetchType;
        o.fetchTime = fetchTime.format(TIME);
        o.tableCode = q.s("code");
        o.deliveryAddress = q.s("address");
        o.remark = q.s("remark");
        long sameDay = orders.stream().filter(x -> x.store && x.placeId == store.id
                && x.ctime.toLocalDate().equals(o.ctime.toLocalDate())).count();
        o.serialNumber = String.format("%03d", sameDay);
        dineCarts.get(u.id).removeAll(b.lines);
        return String.valueOf(o.id);
    }

    // ---------------------------------------------------------------- order views

    private static String desc(String status) {
        for (String[] s : STATUS_DESC) if (s[0].equals(status)) return s[1];
        return status;
    }

    private int secondsLeft(Order o) {
        return "WAIT_PAY".equals(o.status) ? (int) Math.max(0, java.time.Duration.between(now(), o.deadline).getSeconds()) : 0;
    }

    /** WAIT_PAY orders past their pay deadline are cancelled and give their coupon back. */
    private void expire() {
        for (Order o : orders) {
            if ("WAIT_PAY".equals(o.status) && !now().isBefore(o.deadline)) cancelOrder(o);
        }
    }

    private void cancelOrder(Order o) {
        o.status = "CANCELED";
        User owner = users.get(o.uid);
        if (o.bill.random > 0 && owner != null) owner.freeMeal = 1; // the advert reward comes back
        if (o.bill.usedCoupon != null) {
            o.bill.usedCoupon.orderId = null;
            o.bill.usedCoupon.usedAt = null;
        }
    }

    /** A delivery order's slot and area, e.g. "2024-05-01 午餐 · 园区". */
    private String orderMsg(Order o) {
        SlotDef d = slotDef(o.dishType);
        String name = d == null ? "" : d.name.replaceFirst("^(今天|明天)", "");
        return o.deliveryTime + " " + name + " · " + area(o.placeId).name;
    }

    private Map<String, Object> money(Order o, Map<String, Object> v) {
        Bill b = o.bill;
        v.put("packageFee", b.pack);
        v.put("deliveryFee", b.deliv);
        v.put("originalDeliveryFee", b.origDeliv);
        v.put("totalPrice", b.total());
        v.put("discountPrice", b.discount());
        v.put("activityDurationPrice", b.duration > 0 ? b.duration : null);
        v.put("activityDurationRemark", b.durationRemark);
        v.put("activityAreaPrice", b.area > 0 ? b.area : null);
        v.put("activityAreaRemark", b.areaRemark);
        v.put("couponPrice", b.coupon > 0 ? b.coupon : null);
        // the full-reduce discount has no row of its own, so it shows in the random-discount row
        v.put("activityRandomPrice", b.random + b.reduce > 0 ? r2(b.random + b.reduce) : null);
        v.put("activityRandomRemark", b.random > 0 ? b.randomRemark + (b.reduce > 0 ? "，满减优惠" : "") : b.reduce > 0 ? "满减优惠" : null);
        return v;
    }

    private Map<String, Object> orderBase(Order o) {
        return m("id", o.id, "orderSn", o.orderSn, "ctime", o.ctime.format(TIME), "orderStatus", o.status,
                "orderStatusDesc", desc(o.status), "deadLine", secondsLeft(o), "remark", o.remark);
    }

    private Map<String, Object> areaDTO(Order o) {
        Place a = area(o.placeId);
        return m("id", a.id, "areaName", a.name, "addressPic", a.addressPic, "pickUpAddress", a.pickUpAddress);
    }

    private Object orderDetail(Req q) throws Fail {
        Order o = myOrder(q, q.i("id"));
        Map<String, Object> v = money(o, orderBase(o));
        v.put("cartDTOS", o.lines);
        v.put("cartDTOList", o.lines);
        if (o.store) {
            v.put("store", storeView(store(o.placeId), q));
        } else {
            v.put("orderAddressDTO", o.address);
            v.put("areaDTO", areaDTO(o));
            v.put("orderMsg", orderMsg(o));
        }
        return v;
    }

    private Object orderDetailDinein(Req q) throws Fail {
        Order o = myOrder(q, q.i("id"));
        if (!o.store) throw fail("订单不存在");
        Map<String, Object> v = money(o, orderBase(o));
        v.put("store", storeView(store(o.placeId), q));
        v.put("cartDTOS", o.lines);
        v.put("serialNumber", o.serialNumber);
        v.put("code", o.tableCode);
        v.put("fetchType", o.fetchType);
        v.put("fetchTypeDescription", fetchTypeDesc(o.fetchType));
        v.put("fetchTime", o.fetchTime);
        v.put("address", o.deliveryAddress);
        return v;
    }

    private Object orderList(Req q) throws Fail {
        User u = q.user();
        String filter = q.s("orderStatus");
        List<String> now = Arrays.asList("WAIT_PAY", "MAKING", "ON_THE_WAY");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Order o : newestFirst()) {
            if (o.uid != u.id || o.store) continue;
            if ("NOW_ORDER".equals(filter) && !now.contains(o.status)) continue;
            if ("HISTORY_ORDER".equals(filter) && now.contains(o.status)) continue;
            Map<String, Object> v = orderBase(o);
            v.put("orderMsg", orderMsg(o));
            v.put("totalPrice", o.bill.total());
            v.put("areaDTO", areaDTO(o));
            v.put("cartDTOList", o.lines);
            out.add(v);
        }
        return out;
    }

    private Object orderListDinein(Req q) throws Fail {
        User u = q.user();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Order o : newestFirst()) {
            if (o.uid != u.id || !o.store) continue;
            Map<String, Object> v = orderBase(o);
            v.put("fetchTypeDescription", fetchTypeDesc(o.fetchType));
            v.put("fetchTime", o.fetchTime);
            v.put("store", storeView(store(o.placeId), q));
            v.put("totalPrice", o.bill.total());
            v.put("serialNumber", o.serialNumber);
            v.put("cartDTOList", o.lines);
            out.add(v);
        }
        return out;
    }

    private Object cancel(Req q) throws Fail {
        Order o = myOrder(q, q.i("oid"));
        if (!"WAIT_PAY".equals(o.status)) throw fail("订单当前状态不可取消");
        cancelOrder(o);
        return null;
    }

    private Object checkStock(Req q) throws Fail {
        Order o = myOrder(q, q.i("id"));
        if ("CANCELED".equals(o.status)) throw fail("订单已超时，请重新下单");
        if (!"WAIT_PAY".equals(o.status)) throw fail("订单已支付");
        for (Map<String, Object> l : o.lines) {
            Goods g = goods((Integer) l.get("gid"));
            if (g.stock < (Integer) l.get("amount")) throw fail(g.gname + "库存不足");
        }
        return "库存充足";
    }

    /** The discount a paid order of the caller's got as it was priced: its amount and what gave it. */
    private Object dishDiscount(Req q) throws Fail {
        Order o = myOrder(q, q.i("oid"));
        if ("WAIT_PAY".equals(o.status) || "CANCELED".equals(o.status)) throw fail("订单未支付");
        Bill b = o.bill;
        List<String> from = new ArrayList<>();
        if (b.reduce > 0) from.add("满减立减" + fmt(b.reduce) + "元");
        for (String remark : Arrays.asList(b.durationRemark, b.areaRemark, b.randomRemark)) {
            if (remark != null) from.add(remark);
        }
        if (b.usedCoupon != null) from.add(b.usedCoupon.def.couponName);
        if (from.isEmpty()) throw fail("该订单没有优惠");
        return m("message", "本单已优惠¥" + fmt(b.discount()) + "（" + String.join("，", from) + "）");
    }

    /** A delivery order on its way or arrived that nobody has picked up yet. */
    private static boolean pickable(Order o) {
        return !o.store && !o.picked && ("ON_THE_WAY".equals(o.status) || "ARRIVED".equals(o.status));
    }

    private Map<String, Object> takeMealView(Order o) {
        Place a = area(o.placeId);
        return m("id", o.id, "orderSn", o.orderSn, "orderStatus", o.status, "cartDTOList", o.lines,
                "takeMealMsg", "取餐码" + o.takeCode + "，请到" + a.pickUpAddress + "取餐", "orderAddressDTO", o.address);
    }

    private Object takeMeal(Req q) throws Fail {
        User u = q.user();
        int areaId = q.i("areaId");
        String code = q.s("code");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Order o : newestFirst()) {
            if (!pickable(o) || o.placeId != areaId) continue;
            boolean mine = code.isEmpty() && o.uid == u.id;
            boolean other = !code.isEmpty() && o.uid != u.id && code.equals(o.takeCode);
            if (mine || other) out.add(takeMealView(o));
        }
        return out;
    }

    private Object done(Req q) throws Fail {
        q.user();
        Order o = orders.stream().filter(x -> x.id == q.i("oid") && !x.store).findFirst().orElse(null);
        if (o == null) throw fail("订单不存在");
        if (!pickable(o)) throw fail("该订单当前不可取餐");
        o.picked = true;
        o.status = "ARRIVED";
        return null;
    }

    private Object commentAdd(Req q) throws Fail {
        Order o = myOrder(q, q.i("oid"));
        if (!"ARRIVED".equals(o.status)) throw fail("订单送达后才能评价");
        o.comment = new LinkedHashMap<>();
        for (String k : new String[]{"comment", "flavor", "packing", "service", "temperature", "praise", "pic"}) {
            o.comment.put(k, q.s(k));
        }
        o.status = "COMMENTED";
        return null;
    }

    // ---------------------------------------------------------------- coupons

    private Object couponList(Req q, boolean forOrder) throws Fail {
        User u = q.user();
        Bill cartBill = bill(cart(carts, u), seed.areas.get(0));
        List<Map<String, Object>> out = new ArrayList<>();
        for (UCoupon c : coupons) {
            if (c.uid != u.id) continue;
            boolean status = couponUsable(c) && (!forOrder || couponFits(c, cartBill));
            CouponDef d = c.def;
            out.add(m("id", c.id, "uid", u.id, "num", 1, "type", d.type, "couponName", d.couponName,
                    "discount", d.discount, "discountRemark", d.discountRemark, "threshold", (int) d.threshold,
                    "amount", d.amount, "startTime", c.start.format(ISO), "endTime", c.end.format(ISO),
                    "goodsIds", d.goodsIds, "remark", d.remark, "status", status, "used", c.orderId != null,
                    "expired", !now().isBefore(c.end), "useTime", c.usedAt == null ? null : c.usedAt.format(ISO)));
        }
        out.sort(Comparator.comparing(v -> !(Boolean) v.get("status")));
        return out;
    }

    // ---------------------------------------------------------------- adverts

    private List<Map<String, Object>> advertsOf(int areaId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : seed.adverts) {
            int at = num(a, "areaId");
            if (at == 0 || at == areaId) {
                Map<String, Object> v = absolute(a, "url");
                v.put("id", num(a, "id"));
                v.put("areaId", at);
                out.add(v);
            }
        }
        return out;
    }

    /** An advert's media file: silence as long as the advert, as G.711 mu-law WAV (no picture). */
    private synchronized byte[] advertMedia(String url) {
        for (Map<String, Object> a : seed.adverts) {
            if (url.equals(a.get("url"))) {
                int n = 8000 * num(a, "duration");
                java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                        .putInt(16).putShort((short) 7).putShort((short) 1).putInt(8000).putInt(8000)
                        .putShort((short) 1).putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
                while (b.hasRemaining()) b.put((byte) 0xFF);
                return b.array();
            }
        }
        return null;
    }

    /** Key of a user's advert reward for today in rewards. */
    private String rewardKey(User u) { return u.id + ":" + now().toLocalDate(); }

    private Object advertResource(Req q) throws Fail {
        List<Map<String, Object>> list = advertsOf(q.i("areaId"));
        if (list.isEmpty()) return list;
        User u = q.userOrNull();
        if (u == null) return list;
        if (!isMember(u)) throw new AdvertAnswer(201, "开通霸王卡可享受看视频免单特权", list);
        if (rewards.contains(rewardKey(u))) throw new AdvertAnswer(600, "今日免单特权已领取", list);
        return list;
    }

    private Object advertReward(Req q) throws Fail {
        User u = q.user();
        int id = q.i("id");
        if (seed.adverts.stream().noneMatch(a -> num(a, "id") == id)) throw fail("广告不存在");
        if (!isMember(u) || !rewards.add(rewardKey(u))) return false;
        u.freeMeal = id;
        return true;
    }

    /** A non-200 advert answer that still carries the adverts as data. */
    static class AdvertAnswer extends Fail {
        final Object data;

        AdvertAnswer(int code, String msg, Object data) { super(code, msg); this.data = data; }
    }

    // ---------------------------------------------------------------- live

    private Object liveIndex(Req q) {
        int areaId = areaFor(q).id;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : seed.liveRooms) {
            if (num(r, "areaId") == areaId) {
                out.add(m("id", num(r, "id"), "status", num(r, "status"),
                        "title", r.get("title"), "banner", r.get("banner"), "pullUrl", absolute(r, "pullUrl").get("pullUrl")));
            }
        }
        return out;
    }

    private Object liveBarrage(Req q) {
        List<Map<String, Object>> list = barrage.getOrDefault(q.i("liveId"), Collections.emptyList());
        return new ArrayList<>(list.subList(Math.max(0, list.size() - 50), list.size()));
    }

    private Object popBarrage(Req q) throws Fail {
        User u = q.user();
        int liveId = q.i("liveId");
        if (seed.liveRooms.stream().noneMatch(r -> num(r, "id") == liveId)) throw fail("直播间不存在");
        String remark = q.s("remark").trim();
        if (remark.isEmpty()) throw fail("弹幕内容不能为空");
        barrage.computeIfAbsent(liveId, k -> new ArrayList<>())
                .add(m("uid", String.valueOf(u.id), "createTime", now().format(TIME), "remark", remark));
        return true;
    }
}
