// Stand-in for the app's own server (the Dalveria member and parcel-forwarding backend, which cannot
// be had here). One small HTTP server on a free loopback port answers every endpoint the live app
// calls (repository/ServerApiRepositoryImpl.kt) with the envelope the app parses
// {result, message, status_code, data}. Members, tokens, addresses, orders, items, informs, invoices,
// payments, coupons, messages and ratings live in memory; fixed lists come from seed.json beside this
// file. Written from the app's callers and entities only.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {
    private static final Set<String> LOCALES = Set.of("zh-tw", "zh-cn", "en-us", "ja-jp");
    /** OrderType.state of each list tab and the order / inform statuses it shows. */
    private static final Map<String, List<Integer>> TABS = Map.of("wait_shipment", List.of(1),
            "shipment_inform", List.of(2, 3), "payment", List.of(4, 5), "shipped", List.of(6, 7));
    private static final String NEED_LOGIN = "NEED_LOGIN";
    private static final int UNDONE = 0, REVIEWING = 1, APPROVE = 2;   // MemberVerifyType
    private static final int UNUSED = 1, USED = 2, EXPIRED = 3;        // DiscountType

    private final HttpServer server;
    private final ExecutorService pool;
    private final String base;
    private final JSONObject seed;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, JSONObject> members = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, JSONObject> informs = new LinkedHashMap<>();
    private final Map<String, String> places = new HashMap<>();      // country / area id -> name
    private final Map<String, byte[]> files = new HashMap<>();       // uploaded pictures by path
    private final List<JSONObject> ratings = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int seq = 1000;
    /** Billing is a stand-in that answers unpaid: every charge is refused unless a test sets another answer. */
    private volatile Billing billing = (source, amount) -> false;

    /** The billing service's answer to a charge of an amount on a card or wallet source: true when it is paid. */
    public interface Billing { boolean charge(String source, String amount); }

    private interface Handler { JSONObject run(Req r) throws Exception; }

    private static final class Route {
        final String vc, idKey; final boolean token; final Handler h;
        Route(String vc, String idKey, boolean token, Handler h) { this.vc = vc; this.idKey = idKey; this.token = token; this.h = h; }
    }

    /** A refused request: answered with result 0, the message and the status code. */
    private static final class Fail extends RuntimeException {
        final String status;
        Fail(String message) { this(message, ""); }
        Fail(String message, String status) { super(message, null, false, false); this.status = status; }
    }

    private static final class Req {
        final JSONObject b; final String tail, locale, ip; final Map<String, String> q; JSONObject m;
        Req(JSONObject b, String tail, String locale, String ip, Map<String, String> q) {
            this.b = b; this.tail = tail; this.ip = ip; this.q = q;
            String l = locale != null ? locale : b.optString("locale", b.optString("lang", b.optString("localeCode", "")));
            this.locale = LOCALES.contains(l) ? l : "zh-tw";
        }
        String s(String k) { return str(b.opt(k)); }
        String need(String k) {
            String v = s(k).trim();
            if (v.isEmpty()) throw new Fail(k + " is required");
            return v;
        }
        JSONArray list(String k) {
            JSONArray a = b.optJSONArray(k);
            if (a == null || a.length() == 0) throw new Fail(k + " is required");
            return a;
        }
        double num(String k) {
            try { return Double.parseDouble(need(k)); } catch (NumberFormatException e) { throw new Fail(k + " must be a number"); }
        }
    }

    // ---------------------------------------------------------------- start / stop

    /** Starts a server with fresh state on a free port of 127.0.0.1 and points "dalveria.server" at it. */
    public static Backend start() {
        try {
            Backend b = new Backend();
            System.setProperty("dalveria.server", b.base);
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("seed.json does not fit", e);
        }
    }

    public String url() { return base; }

    /** The seam for the charge's answer, for tests only. */
    public void billing(Billing answer) { billing = answer; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private Backend() throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("backend/seed.json is not on the class path");
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base));
        }
        for (Object x : each(seed.getJSONArray("ratings"))) ratings.add((JSONObject) x);
        for (Object a : each(seed.getJSONArray("countries")))
            for (Object c : each(((JSONObject) a).getJSONArray("children")))
                places.put(((JSONObject) c).getString("id"), ((JSONObject) c).getJSONObject("text").getString("en"));
        for (String k : keys(seed.getJSONObject("area_tree"))) indexPlaces(seed.getJSONObject("area_tree").getJSONObject(k));
        routes();
        for (Object x : each(seed.getJSONArray("members"))) seedMember((JSONObject) x);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    private void indexPlaces(JSONObject node) throws JSONException {
        places.putIfAbsent(node.getString("id"), node.getString("name"));
        JSONArray kids = node.optJSONArray("childList");
        if (kids != null) for (Object k : each(kids)) indexPlaces((JSONObject) k);
    }

    private void seedMember(JSONObject s) throws JSONException {
        String salt = seed.getString("password_salt"), pw = s.getString("password");
        JSONObject m = newMember(s.getString("email"), s.getString("username"), s.getString("name"), s.getString("englishname"),
                md5(s.getString("email").toLowerCase(Locale.ROOT) + pw + salt), md5(s.getString("username").toLowerCase(Locale.ROOT) + pw + salt));
        for (Object x : each(s.getJSONArray("orders"))) {
            JSONObject o = (JSONObject) x;
            JSONObject order = newOrder(m, o.getString("warehouse_code"), o);
            if (o.optBoolean("received")) receive(order);
        }
    }

    /**
     * The warehouse's and office's side, which the app only observes: parcels that arrived are
     * received and weighed (status 1 to 2), informed shipments are packed and billed (3 to 4), paid
     * ones are shipped with a tracking number (5 to 6), ID verifications under review are approved
     * and unboxing records are accepted. Returns how many things moved.
     */
    public synchronized int backOffice() {
        try {
            return office();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private int office() throws JSONException {
        int n = 0;
        for (JSONObject o : orders.values()) if (o.getInt("status") == 1) { receive(o); n++; }
        for (JSONObject inf : informs.values()) {
            int st = inf.getInt("status");
            if (st == 3) { bill(inf); n++; }
            else if (st == 5) { ship(inf); n++; }
            if ("not_pass".equals(inf.optString("unboxing_status"))) { inf.put("unboxing_status", "pass"); n++; }
        }
        for (JSONObject m : members.values())
            if (m.getInt("member_verifyimage") == REVIEWING) { m.put("member_verifyimage", APPROVE); n++; }
        return n;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            String type = "application/json; charset=utf-8";
            int code = 200;
            byte[] out;
            if (path.startsWith("img/")) {
                out = image(path);
                type = path.endsWith(".jpg") ? "image/jpeg" : "image/png";
            } else if (path.equals("ip")) {
                out = new JSONObject().put("ip", ip).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("web/") || path.startsWith("softbank/") || path.equals("verify_email")) {
                out = page(path, q, form(new String(body, StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                JSONObject env = api(path, q, body, ip);
                if (env == null) {
                    code = 404;
                    env = envelope(0, "No such endpoint: " + path, "", new JSONObject());
                }
                out = env.toString().getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            ex.getResponseBody().write(out);
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private synchronized JSONObject api(String path, Map<String, String> q, byte[] raw, String ip) throws JSONException {
        String key = path, tail = "", locale = null;
        int slash = path.indexOf('/');
        if (slash > 0 && LOCALES.contains(path.substring(0, slash))) {    // NEW base: {base}{locale}/api/...
            locale = path.substring(0, slash);
            key = path.substring(slash + 1);
        }
        Route rt = routes.get(key);
        while (rt == null && key.lastIndexOf('/') > 0) {                   // path parameters, e.g. getCouponList/{m}/{i}
            int i = key.lastIndexOf('/');
            tail = key.substring(i + 1) + (tail.isEmpty() ? "" : "/" + tail);
            key = key.substring(0, i);
            rt = routes.get(key);
        }
        if (rt == null) return null;
        try {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            Req r = new Req(text.isEmpty() ? new JSONObject() : new JSONObject(text), tail, locale, ip, q);
            if (!rt.vc.isEmpty()) {
                if (!seed.getString("site_key").equals(r.s("site_key"))) throw new Fail("Unknown site_key");
                String extra = rt.vc.equals("m") ? r.s(rt.idKey) : rt.vc.equals("reg") ? r.s("email") + r.s("passwd")
                        : rt.vc.equals("login") ? r.s("member") + r.s("passwd") + r.s("ip") : "";
                if (!md5(r.need("current_time") + seed.getString("secret_key") + extra).equalsIgnoreCase(r.s("verification_code")))
                    throw new Fail("verification_code does not match");
            }
            if (rt.idKey != null) r.m = member(r.s(rt.idKey), rt.token ? r.s("tsb_token") : null);
            return rt.h.run(r);
        } catch (Fail f) {
            return envelope(0, f.getMessage(), f.status, new JSONObject());
        } catch (JSONException | NumberFormatException | ClassCastException e) {
            return envelope(0, "Bad request: " + e.getMessage(), "", new JSONObject());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private JSONObject member(String id, String token) throws JSONException {
        JSONObject m = members.get(id);
        if (token != null && (m == null || token.isEmpty() || !token.equals(m.optString("tsb_token"))))
            throw new Fail("Please log in again", NEED_LOGIN);
        if (m == null) throw new Fail("Member not found");
        return m;
    }

    // ---------------------------------------------------------------- dispatch table

    private void on(String path, String vc, String idKey, boolean token, Handler h) { routes.put(path, new Route(vc, idKey, token, h)); }

    private void routes() throws JSONException {
        on("app_config", "0", null, false, r -> ok(seed.getJSONObject("app_config")));
        // member / auth
        on("v1/member/create", "reg", null, false, this::createMember);
        on("v1/member/login", "login", null, false, this::login);
        on("v1/Apis/login_third_party", "0", null, false, this::loginThirdParty);
        on("v1/password/forget_password", "0", null, false, this::forgetPassword);
        // Logging out of a session that has already ended (a stale token) succeeds too, and leaves the live one alone.
        on("v1/member/logout", "0", "member_id", false, r -> {
            if (r.s("tsb_token").equals(r.m.optString("tsb_token"))) r.m.put("tsb_token", "");
            return ok(new JSONObject(), "Logged out");
        });
        on("v2/member/get_member_info", "0", "id", true, r -> ok(memberInfo(r.m)));
        on("v1/member/update_member_name", "0", "member_id", true, r -> { r.m.put("member_name", r.need("name")); return ok(new JSONObject()); });
        on("v1/Member/update_apptoken", "0", "member_id", true, r -> { r.m.put("push_token", r.s("token")); return ok(new JSONObject()); });
        on("v1/MenuBadge/getMenuBadge", "0", "member_id", true, this::menuBadge);
        on("v1/member/getCareerList", "0", null, false, r -> ok(seed.getJSONArray("careers")));
        // verification
        on("v1/member/verify_submit", "0", "memberid", true, this::verifySubmit);
        on("v1/Verify/verify_email_log", "0", "id", true, this::verifyEmail);
        on("v1/Verify/verify_sms_log", "0", "id", false, this::smsLog);
        on("v1/Verify/verify_sms_check", "0", "id", false, this::smsCheck);
        // addresses, places, warehouses
        on("v1/member/address_info_getlist", "0", "id", true, this::addressList);
        on("v1/member/address_info", "0", "memberid", true, this::saveAddress);
        on("v1/member/address_info_delete", "0", "id", false, this::deleteAddress);
        on("v1/Apis/get_country_list", "0", null, false, r -> ok(seed.getJSONArray("countries")));
        on("v1/Country/getCountryAreaTreeByCode", "0", null, false, this::areaTree);
        on("v1/Apis/get_all_children_list", "0", null, false, r -> ok(seed.getJSONArray("children_list")));
        on("warehouse/address_list", "", null, false, this::warehouseList);
        // orders
        on("v1/transfer/getShipVendor", "0", null, false, r -> ok(seed.getJSONObject("vendors").getJSONArray(wh(r.need("warehouse_code")).getString("code"))));
        on("v1/transfer/getSpserviceList", "0", null, false, r -> ok(seed.getJSONObject("spservices").getJSONArray(wh(r.need("warehouse_code")).getString("code"))));
        on("v4/Transfer/create_ship_order", "0", "member_id", true, this::createOrders);
        on("v4/Transfer/update_ship_order", "0", "member_id", true, this::updateOrder);
        on("v4/Transfer/delete_ship_order", "0", "member_id", true, this::deleteOrder);
        on("v1/member/shiporder_getlist", "0", "id", true, r -> ok(new JSONObject().put("rows", r.m.getJSONArray("payments"))));
        on("v4/Transfer/get_msite_ship_order_list", "m", "member_id", true, this::orderList);
        on("v4/Transfer/get_ship_order_detail", "m", "member_id", true, this::orderDetail);
        on("v4/Transfer/get_ship_order_detail_by_inform_ship_struct", "m", "member_id", true, this::informStruct);
        on("v4/Transfer/inform_ship_method", "m", "member_id", true, this::informShip);
        on("v4/Transfer/cancel_inform_ship_method", "m", "member_id", true, this::cancelInform);
        on("v4/Transfer/get_price_order_detail", "0", "member_id", true, r -> ok(new JSONObject().put("info", invoice(inform(r, 4), r.locale))));
        on("v4/Transfer/get_shipment_fee_by_weight", "m", "member_id", true, this::feeByWeight);
        on("v4/Transfer/update_box_info", "m", "member_id", true, this::updateBoxes);
        on("v4/Transfer/update_box_custom_price", "m", "member_id", true, this::customPrices);
        on("v4/Transfer/get_package_tracking", "m", "member_id", true, this::tracking);
        on("v4/Transfer/receive_confirm", "m", "member_id", true, this::receiveConfirm);
        on("v4/Transfer/rating", "m", "member_id", true, this::rate);
        on("v4/unboxing/insert_unboxing_record", "m", "member_id", true, this::unboxing);
        on("v1/Apis/calc_price", "0", null, false, this::calcPrice);
        on("api/notice/showNotice", "0", null, false, r -> ok(new JSONObject()
                .put("popUpNeeded", "us01".equalsIgnoreCase(r.q.get("warehouseCode")) && "include_tax".equals(r.q.get("type")))
                .put("pageUrl", base + "web/" + r.locale + "/hat-notice?country=" + str(r.q.get("countryId")))));
        // payment / coupons
        on("v4/payment/check_amount", "0", "member_id", true, this::checkAmount);
        on("v4/payment/process", "0", null, false, this::pay);
        on("v1/member/get_coupon_list", "0", "member_id", true, this::couponRows);
        on("api/coupon/getCouponList", "0", null, false, this::rewards);
        // messages
        on("api/memberV2/getMessageList", "m", "member_id", true, this::messages);
        on("api/memberV2/leaveMessage", "m", "member_id", true, this::leaveMessage);
        on("v1/member/read_all_msg", "m", "member_id", true, r -> {
            for (Object x : each(r.m.getJSONArray("messages"))) ((JSONObject) x).put("read", true);
            return ok(new JSONObject());
        });
        // content
        on("api/bulletin/listAll", "", null, false, r -> ok(seed.getJSONArray("notices")));
        on("v1/Banner/getBannerList", "0", null, false, r -> ok(seed.getJSONArray("banners")));
        on("v1/Apis/getTopSales", "0", null, false, this::topSales);
        on("v1/shoppingstore/getlist", "0", null, false, r -> ok(new JSONObject().put("list", seed.getJSONArray("stores"))));
        on("v1/member/get_rating_list", "0", null, false, r -> ok(new JSONArray(ratings)));
        on("v1/Articles/get_list", "0", null, false, r -> {
            JSONArray list = seed.getJSONObject("articles").optJSONArray(r.need("type"));
            if (list == null) throw new Fail("Unknown article type");
            return ok(new JSONObject().put(r.s("type"), list));
        });
        on("v1/help/getGuideContent", "0", null, false, r -> ok(seed.getJSONObject("guide")));
    }

    // ---------------------------------------------------------------- members

    private JSONObject newMember(String email, String username, String name, String englishName, String passwd, String passwd2) throws JSONException {
        String id = String.format("%07d", ++seq);
        JSONObject m = o("member_id", id, "member_name", name, "member_englishname", englishName, "member_email", email,
                "username", username, "passwd", passwd, "passwd2", passwd2, "tsb_token", "", "push_token", "", "third", "",
                "member_mphone", "", "career_id", "", "careercontent_label", "", "member_sexual", -1, "member_birthday", "",
                "member_emailisauth", 0, "member_emailisauthtime", "", "member_mphoneisauth", 0, "member_phoneauthtime", "",
                "member_verifyimage", UNDONE, "member_verifyimageresult", "", "member_status", 1, "address", new JSONObject(),
                "addresses", new JSONArray(), "coupons", new JSONArray(), "messages", new JSONArray(), "payments", new JSONArray());
        for (Object x : each(seed.getJSONArray("coupons"))) {
            JSONObject c = new JSONObject(x.toString());
            c.put("id", "C" + (++seq)).put("status_code", UNUSED)
                    .put("period_end", time(System.currentTimeMillis() + c.getLong("days") * 86_400_000L));
            m.getJSONArray("coupons").put(c);
        }
        message(m, "text", seed.getString("welcome_message"), "service");
        members.put(id, m);
        return m;
    }

    private void message(JSONObject m, String type, String text, String admin) throws JSONException {
        m.getJSONArray("messages").put(o("id", String.valueOf(++seq), "type", type, "respMessage", "", "msg", text,
                "admin", admin, "dt", now(), "read", admin.isEmpty()));
    }

    private JSONObject findMember(String account) throws JSONException {
        for (JSONObject m : members.values())
            if (m.getString("member_email").equalsIgnoreCase(account) || m.getString("username").equalsIgnoreCase(account)) return m;
        return null;
    }

    private JSONObject createMember(Req r) throws JSONException {
        String email = r.need("email"), username = r.need("username"), name = r.need("name");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("The e-mail address is not valid");
        if (findMember(email) != null) throw new Fail("This e-mail address is already registered");
        if (findMember(username) != null) throw new Fail("This account name is already taken");
        JSONObject m = newMember(email, username, name, r.s("englishname"), r.need("passwd"), r.need("passwd2"));
        m.put("push_token", r.s("token")).put("regip", r.s("regip")).put("tsb_token", token());
        JSONObject jp = warehouseAddress(wh("jp01"), m, "", "");
        return ok(new JSONArray()
                .put(new JSONArray().put(o("member_id", m.get("member_id"), "member_englishname", m.get("member_englishname"), "member_email", email,
                        "tsb_token", m.get("tsb_token"))))
                .put(o("address", jp.getString("province") + jp.getString("city") + jp.getString("address") + " " + jp.getString("short_member_id"),
                        "name", jp.get("english_name"), "phone", jp.get("service_phone"))));
    }

    private JSONObject login(Req r) throws JSONException {
        String account = r.need("member");
        String[] hashes = r.need("passwd").split(",");
        JSONObject m = findMember(account);
        boolean good = false;
        if (m != null) {
            String stored = m.getString("member_email").equalsIgnoreCase(account) ? m.getString("passwd") : m.getString("passwd2");
            for (String h : hashes) good |= h.trim().equalsIgnoreCase(stored);
        }
        if (!good) throw new Fail("The account or the password is wrong");
        if (m.getInt("member_status") != 1) throw new Fail("This account is suspended");
        m.put("tsb_token", token()).put("push_token", r.s("token"));
        return ok(new JSONArray().put(o("member_id", m.get("member_id"), "member_name", m.get("member_name"),
                "member_email", m.get("member_email"), "tsb_token", m.get("tsb_token"))));
    }

    private JSONObject loginThirdParty(Req r) throws JSONException {
        String site = r.need("website");
        if (!site.equals("facebook") && !site.equals("weibo")) throw new Fail("Unknown website");
        // Facebook hands the app a token only, and the server asks Facebook whose it is: the Facebook
        // stand-in's tokens read local-<user id>-<random>. Weibo sends its user id.
        String key = site + ":" + (site.equals("facebook") ? r.need("access_token").replaceFirst("^local-(\\d+)-.*$", "$1") : r.need("uid"));
        JSONObject m = null;
        for (JSONObject x : members.values()) if (x.getString("third").equals(key)) m = x;
        boolean created = m == null;
        if (created) m = newMember("", "", "", "", "", "").put("third", key);
        m.put("tsb_token", token()).put("push_token", r.s("token"));
        return ok(o("member_id", m.get("member_id"), "member_name", m.get("member_name"), "member_email", m.get("member_email"),
                "registered", String.valueOf(created), "tsb_token", m.get("tsb_token")));
    }

    private JSONObject forgetPassword(Req r) throws JSONException {
        String email = r.need("email");
        JSONObject m = findMember(email);
        if (m == null || !m.getString("member_email").equalsIgnoreCase(email)) throw new Fail("This e-mail address is not registered");
        return ok(new JSONObject(), "A mail to reset the password was sent to " + email);
    }

    private JSONObject memberInfo(JSONObject m) throws JSONException {
        JSONObject info = new JSONObject();
        for (String k : new String[]{"member_id", "member_name", "member_englishname", "member_email", "member_mphone", "career_id",
                "careercontent_label", "member_sexual", "member_birthday", "member_emailisauthtime", "member_phoneauthtime",
                "member_verifyimageresult", "member_verifyimage", "member_status", "member_emailisauth", "member_mphoneisauth"})
            info.put(k, m.get(k));
        String id = m.getString("member_id");
        JSONObject img = o("front_path", files.containsKey("img/id/" + id + "_front.jpg") ? base + "img/id/" + id + "_front.jpg" : "",
                "back_path", files.containsKey("img/id/" + id + "_back.jpg") ? base + "img/id/" + id + "_back.jpg" : "");
        JSONObject addresses = new JSONObject();
        for (Object w : each(seed.getJSONArray("warehouses")))
            addresses.put(((JSONObject) w).getString("code"), warehouseAddress((JSONObject) w, m, "", ""));
        return o("member_info", info, "member_address", m.getJSONObject("address"), "member_verifyimg", img, "warehouse_address", addresses);
    }

    /** A warehouse with the member's own receiving name and code filled in. */
    private JSONObject warehouseAddress(JSONObject w, JSONObject m, String enName, String japName) throws JSONException {
        JSONObject a = new JSONObject(w.toString());
        for (String k : new String[]{"handling_fee", "strengthen_fee", "insurance_rate"}) a.remove(k);
        if (m != null) {
            String english = enName.isEmpty() ? m.getString("member_englishname") : enName;
            a.put("short_member_id", "DV" + m.getString("member_id").replaceFirst("^0+", ""))
                    .put("name", english.isEmpty() ? m.getString("member_name") : english).put("english_name", english)
                    .put("jsname", japName.isEmpty() ? w.getString("jsname") : japName);
        } else {
            a.put("short_member_id", "").put("english_name", "");
        }
        return a;
    }

    private JSONObject menuBadge(Req r) throws JSONException {
        int unread = 0;
        int[] count = new int[8];
        for (Object x : each(r.m.getJSONArray("messages"))) if (!((JSONObject) x).getBoolean("read")) unread++;
        for (JSONObject row : rows(r.m, null, r.locale)) count[Integer.parseInt(row.getString("status"))]++;
        JSONObject d = o("my_msg", String.valueOf(unread));
        for (int i = 1; i <= 6; i++) d.put("transfer_" + i, String.valueOf(count[i]));
        return ok(d);
    }

    // ---------------------------------------------------------------- verification

    private JSONObject verifySubmit(Req r) throws JSONException {
        JSONObject m = r.m;
        if (m.getInt("member_verifyimage") == APPROVE) throw new Fail("Your identity is already verified");
        String career = r.need("careerid"), label = null;
        for (Object c : each(seed.getJSONArray("careers")))
            if (((JSONObject) c).getString("career_id").equals(career)) label = ((JSONObject) c).getString("careercontent_label");
        if (label == null) throw new Fail("Unknown career");
        String sex = r.need("sex");
        if (!sex.equals("1") && !sex.equals("2")) throw new Fail("Please choose the gender");
        byte[] front = picture(r.need("id_img_front"), "id_img_front"), back = picture(r.need("id_img_back"), "id_img_back");
        String id = m.getString("member_id");
        files.put("img/id/" + id + "_front.jpg", front);
        files.put("img/id/" + id + "_back.jpg", back);
        m.put("member_name", r.need("name")).put("member_englishname", r.need("englishname")).put("career_id", career)
                .put("careercontent_label", label).put("member_sexual", Integer.parseInt(sex)).put("member_birthday", r.need("birthday"))
                .put("member_mphone", r.need("phone")).put("member_verifyimage", REVIEWING).put("member_verifyimageresult", "");
        String country = r.need("country_code");
        m.put("address", o("memberaddress_id", r.s("addressid").isEmpty() ? String.valueOf(++seq) : r.s("addressid"),
                "memberaddress_country", country, "memberaddress_countryname", place(country),
                "memberaddress_province", r.s("province_code"), "memberaddress_provincename", place(r.s("province_code")),
                "memberaddress_zipcode", r.s("zipcode"), "memberaddress_address", r.need("address"), "memberaddress_phone", r.s("phone"),
                "city_id", r.s("city_id"), "city_name", place(r.s("city_id")), "area_id", r.s("area_id"), "area_name", place(r.s("area_id"))));
        return ok(new JSONObject(), "Your documents were sent for review");
    }

    private JSONObject verifyEmail(Req r) throws JSONException {
        String email = r.need("email");
        if (!email.equalsIgnoreCase(r.m.getString("member_email"))) throw new Fail("This is not the e-mail address of your account");
        if (r.m.getInt("member_emailisauth") == 1) throw new Fail("Your e-mail address is already verified");
        String code = token().substring(0, 12);
        r.m.put("email_code", code);
        // The stand-in's "mail" arrives as a customer-service message holding the link.
        message(r.m, "text", "Please open this link to verify your e-mail address: " + base + "verify_email?id="
                + r.m.getString("member_id") + "&code=" + code, "service");
        return ok(new JSONObject(), "A verification mail was sent to " + email);
    }

    private JSONObject smsLog(Req r) throws JSONException {
        String mobile = r.need("mobile"), prefix = r.need("mobile_code");
        if (!mobile.matches("[0-9]{6,15}")) throw new Fail("The mobile number is not valid");
        String code = String.format("%06d", random.nextInt(1_000_000));
        r.m.put("sms", o("mobile", mobile, "code", code, "country_id", r.s("country_id"), "province_id", r.s("province_id")));
        return ok(new JSONObject(), "A verification code was sent to +" + prefix + " " + mobile + " (stand-in SMS: " + code + ")");
    }

    private JSONObject smsCheck(Req r) throws JSONException {
        JSONObject sms = r.m.optJSONObject("sms");
        String mobile = r.need("mobile");
        if (sms == null || !sms.getString("mobile").equals(mobile) || !sms.getString("code").equals(r.need("auth_code")))
            throw new Fail("The verification code is wrong");
        r.m.remove("sms");
        r.m.put("member_mphone", mobile).put("member_mphoneisauth", 1).put("member_phoneauthtime", now());
        JSONObject a = r.m.getJSONObject("address");
        if (a.optString("memberaddress_country").isEmpty())
            a.put("memberaddress_country", sms.get("country_id")).put("memberaddress_countryname", place(sms.getString("country_id")))
                    .put("memberaddress_province", sms.get("province_id")).put("memberaddress_provincename", place(sms.getString("province_id")));
        return ok(new JSONObject(), "Your mobile number is verified");
    }

    // ---------------------------------------------------------------- addresses, places, warehouses

    private JSONObject addressList(Req r) throws JSONException {
        String allowed = "include_tax".equals(r.s("ship_method")) ? wh(r.need("warehouse_code")).getString("include_tax_country") : null;
        JSONArray out = new JSONArray();
        for (Object x : each(r.m.getJSONArray("addresses")))
            if (allowed == null || List.of(allowed.split(",")).contains(((JSONObject) x).getString("memberaddress_country"))) out.put(x);
        return ok(out);
    }

    private JSONObject saveAddress(Req r) throws JSONException {
        String id = r.s("addressid"), country = r.need("country_code");
        if (!places.containsKey(country)) throw new Fail("Unknown country");
        JSONObject a = id.isEmpty() ? null : address(r.m, id);
        if (a == null && !id.isEmpty()) throw new Fail("Address not found");
        if (a == null) r.m.getJSONArray("addresses").put(a = o("memberaddress_id", String.valueOf(++seq), "member_id", r.m.get("member_id"), "personal_id", ""));
        a.put("memberaddress_name", r.need("name")).put("memberaddress_country", country)
                .put("memberaddress_countryname", r.s("country_name").isEmpty() ? place(country) : r.s("country_name"))
                .put("memberaddress_province", r.s("province_code")).put("memberaddress_provincename", place(r.s("province_code")))
                .put("memberaddress_address", r.need("address")).put("memberaddress_zipcode", r.need("zipcode"))
                .put("memberaddress_phone", r.need("phone")).put("eng_address", r.s("eng_address")).put("eng_name", r.s("eng_name"))
                .put("city_id", r.s("city_id")).put("city_name", place(r.s("city_id")))
                .put("area_id", r.s("area_id")).put("area_name", place(r.s("area_id")));
        return ok(new JSONObject(), "Saved");
    }

    private JSONObject deleteAddress(Req r) throws JSONException {
        JSONArray list = r.m.getJSONArray("addresses");
        String id = r.need("addressid");
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getString("memberaddress_id").equals(id)) {
                list.remove(i);
                return ok(new JSONObject(), "The address was deleted");
            }
        throw new Fail("Address not found");
    }

    private JSONObject areaTree(Req r) throws JSONException {
        JSONObject all = seed.getJSONObject("area_tree"), out = new JSONObject();
        JSONArray ids = r.b.optJSONArray("country_id");
        for (String k : keys(all)) {
            boolean wanted = ids == null || ids.length() == 0;
            for (int i = 0; ids != null && i < ids.length(); i++) wanted |= ids.getString(i).equals(k);
            if (wanted) out.put(k, all.get(k));
        }
        return ok(out);
    }

    private JSONObject warehouseList(Req r) throws JSONException {
        JSONObject m = members.get(r.s("memberId"));
        JSONArray out = new JSONArray();
        for (Object w : each(seed.getJSONArray("warehouses"))) out.put(warehouseAddress((JSONObject) w, m, r.s("enName"), r.s("japName")));
        return ok(out);
    }

    // ---------------------------------------------------------------- orders

    private JSONObject createOrders(Req r) throws JSONException {
        JSONObject w = wh(r.need("warehouse_code"));
        JSONArray packages = r.list("package");
        List<JSONObject> made = new ArrayList<>();
        for (Object p : each(packages)) made.add(checkOrder(w, (JSONObject) p));
        List<String> ids = new ArrayList<>();
        for (JSONObject p : made) ids.add(newOrder(r.m, w.getString("code"), p).getString("ship_order_id"));
        return ok(new JSONObject().put("ship_order_id", new JSONArray(ids)), "The order was created");
    }

    /** Checks one package as the app sends it and returns it. */
    private JSONObject checkOrder(JSONObject w, JSONObject p) throws JSONException {
        String vendor = str(p.opt("ship_vendor_id"));
        boolean known = false;
        for (Object v : each(seed.getJSONObject("vendors").getJSONArray(w.getString("code"))))
            known |= ((JSONObject) v).getString("shipvendor_wmsid").equals(vendor);
        if (!known) throw new Fail("Please choose the carrier");
        if (str(p.opt("ship_num")).trim().isEmpty()) throw new Fail("ship_num is required");
        JSONArray items = p.optJSONArray("items");
        if (items == null || items.length() == 0) throw new Fail("items is required");
        for (Object x : each(items)) {
            JSONObject it = (JSONObject) x;
            if (str(it.opt("item_name")).trim().isEmpty()) throw new Fail("item_name is required");
            try {
                if (Double.parseDouble(str(it.opt("item_price"))) < 0 || Integer.parseInt(str(it.opt("item_qty"))) < 1) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                throw new Fail("item_price and item_qty must be numbers");
            }
            for (Object s : each(it.optJSONArray("spservice")))
                if (spService(w.getString("code"), str(s)) == null) throw new Fail("Unknown special service " + s);
        }
        return p;
    }

    private JSONObject newOrder(JSONObject m, String warehouse, JSONObject p) throws JSONException {
        JSONObject od = o("ship_order_id", String.valueOf(++seq), "member_id", m.get("member_id"), "warehouse_code", warehouse,
                "status", 1, "create_time", now(), "inform_ship_id", "");
        fillOrder(od, p);
        orders.put(od.getString("ship_order_id"), od);
        return od;
    }

    private void fillOrder(JSONObject od, JSONObject p) throws JSONException {
        Map<String, JSONObject> old = new HashMap<>();
        for (Object x : each(od.optJSONArray("items")))
            old.put(((JSONObject) x).getString("item_id"), (JSONObject) x);
        JSONArray items = new JSONArray();
        for (Object x : each(p.getJSONArray("items"))) {
            JSONObject in = (JSONObject) x, before = old.get(str(in.opt("item_id")));
            JSONObject it = o("item_id", before != null ? before.get("item_id") : String.valueOf(++seq), "item_name", str(in.opt("item_name")).trim(),
                    "item_price", str(in.opt("item_price")), "item_qty", str(in.opt("item_qty")), "item_url", str(in.opt("item_url")),
                    "custom", before != null ? before.opt("custom") : null, "spservice", new JSONArray());
            if (od.getInt("status") > 1) it.put("received_weight", before != null ? before.getString("received_weight") : weigh(it));
            for (Object s : each(in.optJSONArray("spservice"))) {
                JSONObject sp = spService(od.getString("warehouse_code"), str(s));
                it.getJSONArray("spservice").put(o("item_id", it.get("item_id"), "spwmsid", sp.get("spservice_wmsid"), "spname", sp.get("spservice_name"),
                        "price", sp.get("spservice_price"), "unit_price", sp.get("spservice_price"), "type", sp.get("type"), "qty", "1",
                        "status", null, "pics", null));
            }
            items.put(it);
        }
        String rakuten = str(p.opt("rakuten_unchecked_num"));
        od.put("ship_vendor_id", str(p.opt("ship_vendor_id"))).put("ship_num", str(p.opt("ship_num")).trim())
                .put("order_type", p.optJSONArray("order_type") == null ? new JSONArray() : p.getJSONArray("order_type"))
                .put("rakuten_unchecked_num", rakuten).put("items", items);
        if (od.getInt("status") > 1) doServices(od);
    }

    private JSONObject spService(String warehouse, String id) throws JSONException {
        for (Object s : each(seed.getJSONObject("spservices").getJSONArray(warehouse)))
            if (((JSONObject) s).getString("spservice_wmsid").equals(id)) return (JSONObject) s;
        return null;
    }

    private static String weigh(JSONObject item) throws JSONException { return fmt(0.5 * Integer.parseInt(item.getString("item_qty"))); }

    /** The warehouse receives a parcel: it weighs the items and does their special services. */
    private void receive(JSONObject od) throws JSONException {
        od.put("status", 2).put("receive_time", now());
        for (Object x : each(od.getJSONArray("items"))) ((JSONObject) x).put("received_weight", weigh((JSONObject) x));
        doServices(od);
    }

    private void doServices(JSONObject od) throws JSONException {
        for (Object x : each(od.getJSONArray("items")))
            for (Object s : each(((JSONObject) x).getJSONArray("spservice")))
                ((JSONObject) s).put("status", "1").put("pics", new JSONArray().put(base + "img/sp/" + ((JSONObject) x).getString("item_id") + ".png"));
    }

    private JSONObject myOrder(Req r, String id) throws JSONException {
        JSONObject od = orders.get(id);
        if (od == null || !od.getString("member_id").equals(r.m.getString("member_id"))) throw new Fail("Order " + id + " not found");
        return od;
    }

    private JSONObject updateOrder(Req r) throws JSONException {
        JSONObject p = r.b.optJSONObject("package");
        if (p == null) throw new Fail("package is required");
        JSONObject od = myOrder(r, str(p.opt("ship_order_id")));
        if (od.getInt("status") > 2) throw new Fail("This order can no longer be changed");
        fillOrder(od, checkOrder(wh(od.getString("warehouse_code")), p));
        return ok(new JSONObject(), "The order was updated");
    }

    private JSONObject deleteOrder(Req r) throws JSONException {
        JSONObject od = myOrder(r, r.need("id"));
        if (od.getInt("status") != 1) throw new Fail("Only orders that have not arrived can be deleted");
        orders.remove(od.getString("ship_order_id"));
        return ok(new JSONObject(), "The order was deleted");
    }

    private JSONObject orderList(Req r) throws JSONException {
        List<Integer> tab = TABS.get(r.need("type"));
        if (tab == null) throw new Fail("Unknown type");
        return ok(new JSONObject().put("list", new JSONArray(rows(r.m, tab, r.locale))));
    }

    /** The member's list rows, newest first: one per order not yet informed, one per inform. */
    private List<JSONObject> rows(JSONObject m, List<Integer> statuses, String loc) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        String id = m.getString("member_id");
        for (JSONObject inf : informs.values())
            if (inf.getString("member_id").equals(id) && (statuses == null || statuses.contains(inf.getInt("status")))) out.add(0, row(inf, loc));
        for (JSONObject od : orders.values())
            if (od.getString("member_id").equals(id) && od.getInt("status") <= 2 && (statuses == null || statuses.contains(od.getInt("status"))))
                out.add(0, row(od, loc));
        return out;
    }

    private JSONObject row(JSONObject x, String loc) throws JSONException {
        boolean isInform = x.has("orders");
        List<JSONObject> ods = new ArrayList<>();
        if (isInform) for (Object id : each(x.getJSONArray("orders"))) ods.add(orders.get(str(id)));
        else ods.add(x);
        JSONObject first = ods.get(0), item = first.getJSONArray("items").getJSONObject(0);
        JSONObject w = wh(first.getString("warehouse_code"));
        int st = x.getInt("status"), qty = 0;
        double weight = 0;
        JSONArray sps = new JSONArray(), tracking = new JSONArray();
        for (JSONObject od : ods)
            for (Object i : each(od.getJSONArray("items"))) {
                qty += Integer.parseInt(((JSONObject) i).getString("item_qty"));
                weight += Double.parseDouble(((JSONObject) i).optString("received_weight", "0"));
                for (Object s : each(((JSONObject) i).getJSONArray("spservice"))) sps.put(new JSONObject(s.toString()));
            }
        List<String> numbers = new ArrayList<>();
        if (isInform && st >= 6)
            for (Object p : each(x.getJSONArray("packages"))) {
                String no = ((JSONObject) p).getString("tracking_num");
                numbers.add(no);
                tracking.put(o("tracking_url", base + "web/track?no=" + no, "enabled_search", 1, "tracking_num", no,
                        "json", o("timezone", "UTC", "status", 1, "content", nodes(x))));
            }
        String rakuten = first.getString("rakuten_unchecked_num");
        return o("ship_order_id", first.get("ship_order_id"), "warehouse_code", w.get("code"), "warehouse_name", w.get("name"),
                "currency", w.get("currency"), "item_id", item.get("item_id"), "wms_itemsid", item.get("item_id"),
                "item_name", item.getString("item_name") + (qty > Integer.parseInt(item.getString("item_qty")) ? " ..." : ""),
                "ship_num", first.get("ship_num"), "received_weight", st > 1 ? fmt(weight) : "", "total_items_weight", st > 1 ? fmt(weight) : "",
                "inform_ship_id", isInform ? x.get("inform_ship_id") : "", "status", String.valueOf(st), "status_text", statusText(st, loc),
                "total_items_qty", String.valueOf(qty), "package_qty", isInform ? String.valueOf(x.getJSONArray("packages").length()) : "0",
                "shippackage_shipno", String.join(",", numbers), "ship_type", isInform ? x.get("ship_type") : "",
                "pay_amount", isInform && st >= 4 ? fmt(totals(x, null)[3]) : "", "unboxing_status", isInform ? x.get("unboxing_status") : "none",
                "create_time", first.get("create_time"), "receive_time", first.opt("receive_time"),
                "inform_time", isInform ? x.opt("inform_time") : null, "payment_inform_time", isInform ? x.opt("payment_inform_time") : null,
                "payment_confirm_time", isInform ? x.opt("payment_confirm_time") : null, "ship_time", isInform ? x.opt("ship_time") : null,
                "wms_received_id", st > 1 ? "R" + first.get("ship_order_id") : "", "inform_ship_memo", isInform ? x.get("inform_ship_memo") : "",
                "shiporderitems_spservice", "", "transportmethod", isInform ? x.get("ship_type") : "", "is_pre", false,
                "rakuten_unchecked_num", rakuten, "rakuten", rakuten.isEmpty() ? new JSONObject() : o("num", rakuten, "msg", "", "pay_date", "",
                        "discount_amount", "0", "count", "1", "is_expired", false),
                "order_type", first.get("order_type"), "spservice", sps, "tracking", tracking);
    }

    private JSONObject orderDetail(Req r) throws JSONException {
        JSONArray ids = r.list("id");
        boolean forInform = "ship_inform".equals(r.s("step"));
        JSONArray list = new JSONArray();
        boolean cbe = true;
        for (Object id : each(ids)) {
            JSONObject od = myOrder(r, str(id)), w = wh(od.getString("warehouse_code"));
            if (forInform && od.getInt("status") != 2) throw new Fail("Order " + id + " is not in the warehouse");
            cbe &= w.getString("code").equals("us01");
            int qty = 0;
            double weight = 0;
            JSONArray items = new JSONArray();
            for (Object x : each(od.getJSONArray("items"))) {
                JSONObject it = (JSONObject) x;
                qty += Integer.parseInt(it.getString("item_qty"));
                weight += Double.parseDouble(it.optString("received_weight", "0"));
                items.put(o("item_id", it.get("item_id"), "item_name", it.get("item_name"), "item_url", it.get("item_url"),
                        "item_price", it.get("item_price"), "item_qty", it.get("item_qty"), "isnew", "1", "received_id", "R" + od.get("ship_order_id"),
                        "received_weight", it.optString("received_weight"), "item_weight", it.optString("received_weight"),
                        "mix_tax_rate", "0", "tax_price", "0", "tax_price_cn", "0", "need_split", 0, "spservice", it.get("spservice"),
                        "warehouse_fee", o("daily_amount", "0", "not_notify_shipment", "0", "not_pay_shipment", "0", "total_warehouse_fee", "0")));
            }
            String vendorName = "";
            for (Object v : each(seed.getJSONObject("vendors").getJSONArray(w.getString("code"))))
                if (((JSONObject) v).getString("shipvendor_wmsid").equals(od.getString("ship_vendor_id"))) vendorName = ((JSONObject) v).getString("shipvendor_name");
            int st = od.getInt("status");
            list.put(o("ship_order_id", od.get("ship_order_id"), "member_id", od.get("member_id"), "status", String.valueOf(st),
                    "status_text", statusText(st, r.locale), "warehouse_code", w.get("code"), "warehouse_name", w.get("name"),
                    "currency", w.get("currency"), "ship_vendor_id", od.get("ship_vendor_id"), "ship_vendor_name", vendorName,
                    "ship_num", od.get("ship_num"), "item_qty", String.valueOf(od.getJSONArray("items").length()), "total_items_qty", String.valueOf(qty),
                    "total_items_weight", fmt(weight), "total_warehouse_fee", "0", "create_time", od.get("create_time"),
                    "receive_time", od.optString("receive_time"), "total_tax_price", "0", "can_use_cbe", w.getString("code").equals("us01") ? 1 : 0,
                    "rakuten_unchecked_num", od.get("rakuten_unchecked_num"), "is_contraband", 0, "contraband_message", "",
                    "include_split", 0, "include_split_message", "", "is_clearance", false, "is_over_price", 0, "over_price_message", "",
                    "spservice_editable", st <= 2, "order_type", od.get("order_type"), "items", items));
        }
        return ok(o("ship_inform_check", o("can_use_cbe", cbe ? 1 : 0, "contraband_message", "", "over_price_message", ""), "list", list));
    }

    // ---------------------------------------------------------------- informs and invoices

    private JSONObject inform(Req r, int minStatus) throws JSONException {
        JSONObject inf = informs.get(r.need("inform_ship_id"));
        if (inf == null || !inf.getString("member_id").equals(r.m.getString("member_id"))) throw new Fail("Shipment not found");
        if (inf.getInt("status") < minStatus) throw new Fail("This shipment has not been billed yet");
        return inf;
    }

    private JSONObject informShip(Req r) throws JSONException {
        JSONArray ids = r.list("ship_order_ids");
        String country = r.need("ship_country"), type = r.need("ship_type");
        if (!places.containsKey(country)) throw new Fail("Please choose the destination country");
        if (!List.of("direct", "include_tax", "cbe").contains(type)) throw new Fail("Unknown ship_type");
        String warehouse = null;
        for (Object id : each(ids)) {
            JSONObject od = myOrder(r, str(id));
            if (od.getInt("status") != 2) throw new Fail("Order " + id + " is not in the warehouse");
            if (warehouse != null && !warehouse.equals(od.getString("warehouse_code"))) throw new Fail("Orders of different warehouses cannot ship together");
            warehouse = od.getString("warehouse_code");
        }
        if (!type.equals("direct") && !warehouse.equals("us01")) throw new Fail("This ship type is only served by the USA warehouse");
        String id = warehouse.substring(0, 2).toUpperCase(Locale.ROOT) + String.format("%06d", ++seq);
        informs.put(id, o("inform_ship_id", id, "member_id", r.m.get("member_id"), "warehouse_code", warehouse, "orders", ids,
                "ship_country", country, "ship_type", type, "enable_strengthen", "1".equals(r.s("enable_strengthen")) ? 1 : 0,
                "inform_ship_memo", r.s("inform_ship_memo"), "status", 3, "inform_time", now(), "packages", new JSONArray(),
                "unboxing_status", "none", "unboxing_link", "", "rated", false, "pay_method", ""));
        for (Object o : each(ids)) orders.get(str(o)).put("status", 3).put("inform_ship_id", id);
        return ok(new JSONObject().put("inform_ship_id", id), "The shipment was informed");
    }

    private JSONObject cancelInform(Req r) throws JSONException {
        JSONObject inf = inform(r, 0);
        if (inf.getInt("status") != 3) throw new Fail("This shipment is already being packed and can no longer be cancelled");
        for (Object o : each(inf.getJSONArray("orders"))) orders.get(str(o)).put("status", 2).put("inform_ship_id", "");
        informs.remove(inf.getString("inform_ship_id"));
        return ok(new JSONObject(), "The shipment inform was cancelled");
    }

    private JSONObject informStruct(Req r) throws JSONException {
        JSONArray list = new JSONArray();
        for (Object id : each(r.list("inform_ship_id"))) {
            r.b.put("inform_ship_id", id);
            JSONObject inf = inform(r, 0), w = wh(inf.getString("warehouse_code")), row = row(inf, r.locale);
            JSONArray ods = new JSONArray();
            for (Object oid : each(inf.getJSONArray("orders"))) {
                JSONObject od = orders.get(str(oid));
                JSONObject detail = new JSONObject(orderDetailOf(r, od));
                ods.put(detail.put("is_skip_receive", has(od.getJSONArray("order_type"), "skip_receive")));
            }
            int st = inf.getInt("status");
            list.put(o("member_id", inf.get("member_id"), "inform_ship_id", inf.get("inform_ship_id"), "status", String.valueOf(st),
                    "status_text", statusText(st, r.locale), "warehouse_code", w.get("code"), "warehouse_name", w.get("name"),
                    "currency", w.get("currency"), "country_name", place(inf.getString("ship_country")), "ship_type", inf.get("ship_type"),
                    "inform_ship_memo", inf.get("inform_ship_memo"), "package_qty", row.get("package_qty"),
                    "item_qty", row.get("total_items_qty"), "pay_amount", row.get("pay_amount"), "pay_method", inf.get("pay_method"),
                    "unboxing_status", inf.get("unboxing_status"), "inform_time", inf.opt("inform_time"),
                    "payment_inform_time", inf.opt("payment_inform_time"), "payment_confirm_time", inf.opt("payment_confirm_time"),
                    "ship_time", inf.opt("ship_time"), "collect_time", inf.opt("collect_time"),
                    "enable_strengthen", inf.get("enable_strengthen"), "orders", ods));
        }
        return ok(new JSONObject().put("list", list));
    }

    private String orderDetailOf(Req r, JSONObject od) throws JSONException {
        Req one = new Req(new JSONObject().put("id", new JSONArray().put(od.get("ship_order_id"))), "", r.locale, r.ip, r.q);
        one.m = r.m;
        return orderDetail(one).getJSONObject("data").getJSONArray("list").getJSONObject(0).toString();
    }

    /** The warehouse packs an informed shipment, one box per order, and bills it. */
    private void bill(JSONObject inf) throws JSONException {
        JSONArray packages = new JSONArray();
        for (Object id : each(inf.getJSONArray("orders"))) {
            JSONObject od = orders.get(str(id));
            double weight = 0;
            for (Object x : each(od.getJSONArray("items"))) weight += Double.parseDouble(((JSONObject) x).getString("received_weight"));
            packages.put(o("package_num", "PK" + (++seq), "ship_order_id", od.get("ship_order_id"), "weight", weight,
                    "dimension", "30,20,15", "ship_short_code", "", "ship_name", "", "enabled_insurance", false,
                    "hope_ship_date", "", "tracking_num", "", "received", new JSONObject()));
        }
        inf.put("packages", packages).put("status", 4).put("payment_inform_time", now());
    }

    private void ship(JSONObject inf) throws JSONException {
        for (Object p : each(inf.getJSONArray("packages"))) ((JSONObject) p).put("tracking_num", "DV" + String.format("%010d", ++seq));
        inf.put("status", 6).put("ship_time", now());
    }

    private JSONObject method(String warehouse, String code) throws JSONException {
        for (Object x : each(seed.getJSONObject("ship_methods").getJSONArray(warehouse)))
            if (((JSONObject) x).getString("ship_short_code").equals(code)) return (JSONObject) x;
        return null;
    }

    private static double fee(JSONObject method, double kg, boolean jp) throws JSONException {
        double v = method.getDouble("base") + method.getDouble("per_kg") * Math.max(0, Math.ceil(kg) - 1);
        return jp ? Math.round(v) : Math.round(v * 100) / 100.0;
    }

    /** shipping, handling, insurance, total and customs of one package. */
    private double[] packageTotals(JSONObject inf, JSONObject p) throws JSONException {
        JSONObject w = wh(inf.getString("warehouse_code")), od = orders.get(p.getString("ship_order_id"));
        JSONObject m = method(w.getString("code"), p.getString("ship_short_code"));
        double shipping = m == null ? 0 : fee(m, p.getDouble("weight"), w.getString("code").equals("jp01"));
        double handling = w.getDouble("handling_fee") + inf.getInt("enable_strengthen") * w.getDouble("strengthen_fee"), customs = 0;
        for (Object x : each(od.getJSONArray("items"))) {
            JSONObject it = (JSONObject) x;
            customs += custom(it);
            for (Object s : each(it.getJSONArray("spservice"))) handling += Double.parseDouble(((JSONObject) s).getString("price"));
        }
        double insurance = p.getBoolean("enabled_insurance") ? Math.ceil(customs * w.getDouble("insurance_rate")) : 0;
        return new double[]{shipping, handling, insurance, shipping + handling + insurance, customs};
    }

    private static double custom(JSONObject item) throws JSONException {
        return !item.isNull("custom") ? item.getDouble("custom") : Double.parseDouble(item.getString("item_price")) * Integer.parseInt(item.getString("item_qty"));
    }

    /** shipping, handling, insurance, total of an inform and the discount of the given coupon. */
    private double[] totals(JSONObject inf, JSONObject coupon) throws JSONException {
        double[] t = new double[5];
        for (Object p : each(inf.getJSONArray("packages"))) {
            double[] pt = packageTotals(inf, (JSONObject) p);
            for (int i = 0; i < 4; i++) t[i] += pt[i];
        }
        if (coupon != null) {
            double part = coupon.getString("kind").equals("ship_fee") ? t[0] : t[1], a = coupon.getDouble("amount");
            double d = a < 1 ? part * (1 - a) : Math.min(a, part);
            t[4] = inf.getString("warehouse_code").equals("jp01") ? Math.round(d) : Math.round(d * 100) / 100.0;
        }
        return t;
    }

    private JSONObject invoice(JSONObject inf, String loc) throws JSONException {
        JSONObject w = wh(inf.getString("warehouse_code"));
        JSONObject paid = inf.optJSONObject("paid");
        JSONObject coupon = paid == null ? null : paid.optJSONObject("coupon");
        double[] t = totals(inf, coupon);
        double shipDiscount = coupon != null && coupon.getString("kind").equals("ship_fee") ? t[4] : 0, handleDiscount = t[4] - shipDiscount;
        JSONArray packages = new JSONArray();
        double customs = 0, weight = 0;
        int qty = 0;
        for (Object x : each(inf.getJSONArray("packages"))) {
            JSONObject p = (JSONObject) x, od = orders.get(p.getString("ship_order_id"));
            double[] pt = packageTotals(inf, p);
            customs += pt[4];
            weight += p.getDouble("weight");
            JSONArray items = new JSONArray();
            for (Object y : each(od.getJSONArray("items"))) {
                JSONObject it = (JSONObject) y;
                qty += Integer.parseInt(it.getString("item_qty"));
                double sp = 0;
                JSONArray sps = new JSONArray();
                for (Object s : each(it.getJSONArray("spservice"))) {
                    JSONObject z = (JSONObject) s;
                    sp += Double.parseDouble(z.getString("price"));
                    sps.put(o("item_id", it.get("item_id"), "spname", z.get("spname"), "type", z.get("type"), "price", z.get("price"),
                            "qty", z.get("qty"), "wms_id", z.get("spwmsid"), "memo", "", "status", z.opt("status"), "unit_price", z.get("unit_price"),
                            "wms_received_id", "R" + od.get("ship_order_id"), "pics", z.opt("pics")));
                }
                items.put(o("item_id", it.get("item_id"), "wms_order_id", od.get("ship_order_id"), "item_name", it.get("item_name"),
                        "item_price", it.get("item_price"), "item_customs", fmt(custom(it)), "item_qty", it.get("item_qty"), "item_url", it.get("item_url"),
                        "status", "1", "wms_received_id", "R" + od.get("ship_order_id"), "total_custom", fmt(custom(it)),
                        "item_total_sp_price", fmt(sp), "custom_recognized_price", fmt(custom(it)), "mix_tax_rate", "0", "tax_price", "0",
                        "warehouse_fee", o("daily_amount", "0", "not_notify_shipment", "0", "not_pay_shipment", "0", "total_warehouse_fee", "0"),
                        "spservice", sps));
            }
            JSONObject method = method(w.getString("code"), p.getString("ship_short_code"));
            String no = p.getString("tracking_num");
            packages.put(o("package_num", p.get("package_num"), "tracking_num", no, "dimension", p.get("dimension"), "weight", fmt(p.getDouble("weight")),
                    "ship_short_id", p.get("ship_short_code"), "ship_short_wms_id", p.get("ship_short_code"), "ship_short_code", p.get("ship_short_code"),
                    "ship_name", method == null ? "" : method.get("ship_name"), "enable_strengthen", inf.get("enable_strengthen"),
                    "enable_insurance", p.optBoolean("enabled_insurance") ? 1 : 0, "hope_ship_date", p.get("hope_ship_date"),
                    "est_day", method == null ? "" : method.get("min_day") + "-" + method.get("max_day"), "ship_method", inf.get("ship_type"),
                    "ship_time", inf.optString("ship_time"), "status", String.valueOf(inf.getInt("status")),
                    "tracking_url", no.isEmpty() ? "" : base + "web/track?no=" + no, "package_total_customs", fmt(pt[4]),
                    "box_fee", "0", "box_strengthenfee", fmt(inf.getInt("enable_strengthen") * w.getDouble("strengthen_fee")),
                    "box_alcoholstrengthenfee", "0", "box_extraaddress_fee", "0", "include_tax", inf.getString("ship_type").equals("include_tax") ? 1 : 0,
                    "insurance", fmt(pt[2]), "domestic_shipping", "0", "alcohol_fee", "0", "overweight_fee", "0",
                    "total_sp", fmt(pt[1] - w.getDouble("handling_fee") - inf.getInt("enable_strengthen") * w.getDouble("strengthen_fee")),
                    "total_warehouse_fee", "0", "text", o("insurance_upper_limit_str", "", "include_tax_upper_limit_str", ""),
                    "handling", sum(pt[1], 0, 0, false), "shipping", sum(pt[0], 0, 0, true), "received", p.get("received"), "items", items));
        }
        JSONObject info = o("warehouse_code", w.get("code"), "warehouse_name", w.get("name"), "inform_ship_id", inf.get("inform_ship_id"),
                "total_weight", fmt(weight), "total_items_qty", String.valueOf(qty), "total_items_qty_count", String.valueOf(qty),
                "package_count", String.valueOf(packages.length()), "pack_fee", "0", "boxs_summary", "", "total_customs", fmt(customs),
                "is_rakuten", false, "sum_shipping", sum(t[0], 0, shipDiscount, true), "sum_handling", sum(t[1], 0, handleDiscount, false),
                "total", o("original", fmt(t[3]), "discount", "0.00", "coupon_discount", fmt(t[4]), "redeem", "0", "final", fmt(t[3] - t[4])),
                "package", packages);
        if (paid != null) info.put("paid_info", o("transactionrecord_wmsinformshipid", inf.get("inform_ship_id"), "memberid", inf.get("member_id"),
                "paymentrecord_method", paid.get("method"), "usedreward", "0", "paidamount", paid.get("amount"), "paytime", paid.get("time"),
                "ship_coupon_name", coupon != null && coupon.getString("kind").equals("ship_fee") ? coupon.get("name") : "",
                "handling_coupon_name", coupon != null && coupon.getString("kind").equals("handling_fee") ? coupon.get("name") : ""));
        if (w.getString("code").equals("jp01") && inf.getInt("status") == 4) info.put("softbank", softbank(inf, t[3]));
        return info;
    }

    private static JSONObject sum(double original, double discount, double coupon, boolean withFinal) throws JSONException {
        JSONObject s = o("original", fmt(original), "discount", fmt(discount), "coupon_discount", fmt(coupon), "redeem", "0",
                "after_discount", fmt(original - discount - coupon));
        return withFinal ? s.put("final", fmt(original - discount - coupon)) : s;
    }

    private JSONObject softbank(JSONObject inf, double total) throws JSONException {
        String id = inf.getString("inform_ship_id");
        return o("payment_link_url", base + "softbank/pay", "pay_method", "", "merchant_id", "30132", "service_id", "001",
                "cust_code", inf.get("member_id"), "sps_cust_no", "", "sps_payment_no", "", "item_id", id, "pay_item_id", "",
                "item_name", "Shipment " + id, "tax", "0", "pay_type", "0", "auto_charge_type", "", "service_type", "0", "div_settele", "",
                "last_charge_month", "", "camp_type", "", "tracking_id", "", "terminal_type", "0",
                "success_url", "softbank://url-redirect/success", "cancel_url", base + "softbank/cancel", "error_url", base + "softbank/error",
                "pagecon_url", base + "softbank/result", "free1", "", "free2", "", "free3", "", "free_csv_input", "", "free_csv", "",
                "limit_second", "600", "hashkey", token(), "order_id", id + "-" + (++seq),
                "order_detail", new JSONArray().put(o("dtl_rowno", "1", "dtl_item_id", id, "dtl_item_name", "Shipment " + id,
                        "dtl_item_count", "1", "dtl_tax", "0", "dtl_amount", fmt(total), "dtl_free1", "", "dtl_free2", "", "dtl_free3", "")));
    }

    private JSONObject feeByWeight(Req r) throws JSONException {
        double weight = 0;
        JSONObject inf = null;
        for (Object x : each(r.list("data"))) {
            JSONObject d = (JSONObject) x;
            r.b.put("inform_ship_id", str(d.opt("inform_ship_id")));
            inf = inform(r, 4);
            if (address(r.m, str(d.opt("address_id"))) == null) throw new Fail("Please choose an address");
            weight += pkg(inf, str(d.opt("package_num"))).getDouble("weight");
        }
        String warehouse = inf.getString("warehouse_code");
        JSONArray list = new JSONArray();
        for (Object x : each(seed.getJSONObject("ship_methods").getJSONArray(warehouse))) {
            JSONObject m = (JSONObject) x;
            if (!has(m.getJSONArray("types"), inf.getString("ship_type"))) continue;
            double f = fee(m, weight, warehouse.equals("jp01"));
            list.put(o("ship_short_code", m.get("ship_short_code"), "ship_courier", m.get("ship_courier"), "min_day", m.get("min_day"),
                    "max_day", m.get("max_day"), "currency", wh(warehouse).get("currency"), "ship_name", m.get("ship_name"),
                    "enable_fill_out_english_info", m.get("enable_fill_out_english_info"), "enable_insurance", m.get("enable_insurance"),
                    "enable_need_identity_num", m.get("enable_need_identity_num"), "exclude_weekdays", m.get("exclude_weekdays"),
                    "enable_ship_date", time(System.currentTimeMillis() + 86_400_000L * m.getInt("enable_ship_date")), "shipping", o("original", fmt(f), "final", fmt(f))));
        }
        return ok(new JSONObject().put("list", list), list.length() == 0 ? "No delivery serves this shipment" : "");
    }

    private JSONObject pkg(JSONObject inf, String num) throws JSONException {
        for (Object p : each(inf.getJSONArray("packages"))) if (((JSONObject) p).getString("package_num").equals(num)) return (JSONObject) p;
        throw new Fail("Package " + num + " not found");
    }

    /** Finds the member's package by number, in a shipment that awaits payment. */
    private Object[] myPackage(Req r, String num) throws JSONException {
        for (JSONObject inf : informs.values())
            if (inf.getString("member_id").equals(r.m.getString("member_id")))
                for (Object p : each(inf.getJSONArray("packages")))
                    if (((JSONObject) p).getString("package_num").equals(num)) {
                        if (inf.getInt("status") != 4) throw new Fail("This shipment is already paid");
                        return new Object[]{inf, p};
                    }
        throw new Fail("Package " + num + " not found");
    }

    private JSONObject updateBoxes(Req r) throws JSONException {
        for (Object x : each(r.list("packages"))) {
            JSONObject d = (JSONObject) x;
            Object[] found = myPackage(r, str(d.opt("package_num")));
            JSONObject inf = (JSONObject) found[0], p = (JSONObject) found[1];
            JSONObject a = address(r.m, str(d.opt("address_id")));
            if (a == null) throw new Fail("Please choose an address");
            JSONObject m = method(inf.getString("warehouse_code"), str(d.opt("ship_short_code")));
            if (m == null || !has(m.getJSONArray("types"), inf.getString("ship_type"))) throw new Fail("Please choose the delivery");
            String personal = str(d.opt("personal_id")).isEmpty() ? str(d.opt("identity_num")) : str(d.opt("personal_id"));
            if (m.getInt("enable_need_identity_num") == 1 && personal.isEmpty()) throw new Fail("This delivery needs the receiver's ID number");
            if (!personal.isEmpty()) a.put("personal_id", personal);
            String full = a.getString("memberaddress_countryname") + a.getString("memberaddress_provincename") + a.getString("city_name")
                    + a.getString("area_name") + a.getString("memberaddress_address");
            p.put("ship_short_code", m.get("ship_short_code")).put("enabled_insurance", "1".equals(str(d.opt("enabled_insurance"))) && m.getInt("enable_insurance") == 1)
                    .put("hope_ship_date", str(d.opt("hope_ship_date")))
                    .put("received", o("receiver", a.get("memberaddress_name"), "receiver_english_name", a.get("eng_name"),
                            "country_index", a.get("memberaddress_country"), "country_id", a.get("memberaddress_country"),
                            "country_name", a.get("memberaddress_countryname"), "province_id", a.get("memberaddress_province"),
                            "province_name", a.get("memberaddress_provincename"), "city_id", a.get("city_id"), "city_name", a.get("city_name"),
                            "area_id", a.get("area_id"), "area_name", a.get("area_name"), "zipcode", a.get("memberaddress_zipcode"),
                            "address", a.get("memberaddress_address"), "full_address", full, "english_address", a.get("eng_address"),
                            "address_id", a.get("memberaddress_id"), "phone", a.get("memberaddress_phone"), "personal_id", personal));
        }
        return ok(new JSONObject(), "Saved");
    }

    private JSONObject customPrices(Req r) throws JSONException {
        for (Object x : each(r.list("data"))) {
            JSONObject d = (JSONObject) x, p = (JSONObject) myPackage(r, str(d.opt("package_num")))[1], item = null;
            for (Object y : each(orders.get(p.getString("ship_order_id")).getJSONArray("items")))
                if (((JSONObject) y).getString("item_id").equals(str(d.opt("item_id")))) item = (JSONObject) y;
            if (item == null) throw new Fail("Item " + d.opt("item_id") + " not found");
            double price;
            try { price = Double.parseDouble(str(d.opt("price"))); } catch (NumberFormatException e) { throw new Fail("price must be a number"); }
            if (price < 0) throw new Fail("price must not be negative");
            item.put("custom", price);
        }
        return ok(new JSONObject(), "Saved");
    }

    private JSONArray nodes(JSONObject inf) throws JSONException {
        JSONArray out = new JSONArray();
        String[][] steps = {{"collect_time", "Delivered"}, {"ship_time", "Shipped from the warehouse"}, {"payment_confirm_time", "Payment received"},
                {"payment_inform_time", "Packed and billed"}, {"inform_time", "Shipment informed"}};
        for (String[] s : steps) if (!inf.optString(s[0]).isEmpty()) out.put(o("time", inf.get(s[0]), "step", s[1]));
        return out;
    }

    private JSONObject tracking(Req r) throws JSONException {
        String no = r.need("tracking_num");
        for (JSONObject inf : informs.values())
            if (inf.getString("member_id").equals(r.m.getString("member_id")))
                for (Object p : each(inf.getJSONArray("packages")))
                    if (((JSONObject) p).getString("tracking_num").equals(no)) return ok(new JSONObject().put("node", nodes(inf)));
        throw new Fail("Tracking number not found");
    }

    private JSONObject receiveConfirm(Req r) throws JSONException {
        JSONObject inf = inform(r, 0);
        if (inf.getInt("status") != 6) throw new Fail("This shipment has not been shipped");
        inf.put("status", 7).put("collect_time", now());
        return ok(new JSONObject(), "Thank you for confirming");
    }

    private JSONObject rate(Req r) throws JSONException {
        JSONObject inf = inform(r, 0);
        if (inf.getInt("status") != 7) throw new Fail("Please confirm the receipt first");
        if (inf.getBoolean("rated")) throw new Fail("This shipment is already rated");
        int stars = (int) r.num("rating");
        if (stars < 1 || stars > 5) throw new Fail("rating must be 1 to 5");
        JSONObject a = inf.getJSONArray("packages").getJSONObject(0).getJSONObject("received");
        String no = inf.getJSONArray("packages").getJSONObject(0).getString("tracking_num"), name = r.m.getString("username");
        if (name.isEmpty()) name = r.m.getString("member_name");
        String masked = name.length() < 2 ? name : name.charAt(0) + "***" + name.charAt(name.length() - 1);
        inf.put("rated", true);
        ratings.add(0, o("rating_rating", stars, "rating_content", r.s("content"), "shiporderitemstime_shiptime", inf.get("ship_time"),
                "country_name", place(inf.getString("ship_country")), "province_name", a.optString("province_name"),
                "shippackage_shipno", no, "member_username", masked, "tracking_url", base + "web/track?no=" + no));
        return ok(new JSONObject(), "Thank you for your rating");
    }

    private JSONObject unboxing(Req r) throws JSONException {
        JSONObject inf = inform(r, 0);
        String link = r.need("unboxing_link");
        if (inf.getInt("status") != 7) throw new Fail("Please confirm the receipt first");
        if (!List.of("none", "fail").contains(inf.getString("unboxing_status"))) throw new Fail("An unboxing record was already sent");
        if (!link.matches("https?://\\S+")) throw new Fail("The link is not valid");
        inf.put("unboxing_status", "not_pass").put("unboxing_link", link);
        return ok(new JSONObject(), "Your unboxing record was sent for review");
    }

    private JSONObject calcPrice(Req r) throws JSONException {
        JSONObject w = wh(r.need("warehouse_code"));
        if (!places.containsKey(r.need("country"))) throw new Fail("Unknown country");
        boolean imperial = "imperial".equals(r.s("units"));
        double cm = imperial ? 2.54 : 1, kg = imperial ? 0.45359237 : 1;
        // The home page's calculator has no size fields and sends them blank: the weight alone is then charged.
        double l = size(r, "length") * cm, wd = size(r, "width") * cm, h = size(r, "height") * cm, weight = r.num("weight") * kg;
        if (l < 0 || wd < 0 || h < 0 || weight <= 0) throw new Fail("The weight must be above 0 and the size not below 0");
        double charged = Math.max(weight, l * wd * h / 5000);
        boolean jp = w.getString("code").equals("jp01");
        JSONArray out = new JSONArray();
        for (Object x : each(seed.getJSONObject("ship_methods").getJSONArray(w.getString("code")))) {
            JSONObject m = (JSONObject) x;
            double f = fee(m, charged, jp);
            out.put(o("shiptype", m.get("ship_short_code"), "shipname", m.get("ship_name"), "transport_insurance", m.getInt("enable_insurance") == 1 ? "1" : "0",
                    "transport_fee", fmt(f), "transportfee_final", fmt(f), "transport_currency", w.get("currency"),
                    "transport_days", m.get("min_day") + "-" + m.get("max_day"), "handling_charge", fmt(w.getDouble("handling_fee")),
                    "handling_final", fmt(w.getDouble("handling_fee")), "handling_charge_currency", w.get("currency")));
        }
        return ok(out);
    }

    private static double size(Req r, String k) { return r.s(k).trim().isEmpty() ? 0 : r.num(k); }

    // ---------------------------------------------------------------- payment and coupons

    private JSONObject coupon(JSONObject m, JSONArray ids, JSONObject inf) throws JSONException {
        String id = ids == null || ids.length() == 0 ? "" : str(ids.opt(0));
        if (id.isEmpty()) return null;
        for (Object x : each(m.getJSONArray("coupons"))) {
            JSONObject c = (JSONObject) x;
            if (!c.getString("id").equals(id)) continue;
            if (couponStatus(c) != UNUSED) throw new Fail("This coupon can no longer be used");
            if (!c.getString("warehouse_code").isEmpty() && !c.getString("warehouse_code").equals(inf.getString("warehouse_code")))
                throw new Fail("This coupon is not for this warehouse");
            return c;
        }
        throw new Fail("Coupon not found");
    }

    private int couponStatus(JSONObject c) throws JSONException {
        int st = c.getInt("status_code");
        return st == UNUSED && c.getString("period_end").compareTo(now()) < 0 ? EXPIRED : st;
    }

    /** Checks an amount in cents against the invoice and coupon; returns the coupon (or null). */
    private JSONObject checkPrice(JSONObject m, JSONObject inf, String amount, JSONArray couponIds) throws JSONException {
        for (Object p : each(inf.getJSONArray("packages")))
            if (((JSONObject) p).getString("ship_short_code").isEmpty()) throw new Fail("Please choose the address and the delivery of every package");
        JSONObject c = coupon(m, couponIds, inf);
        double[] t = totals(inf, c);
        double expected = t[3] - t[4], given;
        try { given = Double.parseDouble(amount) / 100; } catch (NumberFormatException e) { throw new Fail("amount must be a number"); }
        if (Math.abs(given - expected) > (inf.getString("warehouse_code").equals("jp01") ? 1 : 0.011))
            throw new Fail("The amount changed, please check the invoice again");
        return c;
    }

    private JSONObject checkAmount(Req r) throws JSONException {
        JSONObject inf = inform(r, 4);
        if (inf.getInt("status") != 4) throw new Fail("This shipment is already paid");
        checkPrice(r.m, inf, r.need("amount"), r.b.optJSONArray("coupon_id"));
        return ok(new JSONObject());
    }

    private JSONObject pay(Req r) throws JSONException {
        JSONObject d = r.b.optJSONObject("data");
        if (d == null) throw new Fail("data is required");
        r.m = member(str(d.opt("member_id")), r.s("tsb_token"));
        if (!"stripe".equals(r.s("bank"))) throw new Fail("Unknown bank");
        if (str(d.opt("source")).isEmpty()) throw new Fail("source is required");
        r.b.put("inform_ship_id", str(d.opt("inform_ship_id")));
        JSONObject inf = inform(r, 4);
        if (inf.getInt("status") != 4) throw new Fail("This shipment is already paid");
        JSONObject c = checkPrice(r.m, inf, str(d.opt("amount")), d.optJSONArray("coupon_id"));
        double[] t = totals(inf, c);
        if (!billing.charge(str(d.opt("source")), fmt(t[3] - t[4]))) throw new Fail("Your card was declined");
        if (c != null) c.put("status_code", USED);
        String time = now();
        inf.put("status", 5).put("payment_confirm_time", time).put("pay_method", "stripe")
                .put("paid", o("method", "stripe", "amount", fmt(t[3] - t[4]), "time", time, "coupon", c));
        r.m.getJSONArray("payments").put(o("paytime", time, "wmsinformshipid", inf.get("inform_ship_id"), "billamount", fmt(t[3]),
                "usedreward", "0", "usedcoupon", fmt(t[4]), "paidamount", fmt(t[3] - t[4])));
        return ok(new JSONObject(), "Thank you, the payment was received");
    }

    private JSONObject couponRows(Req r) throws JSONException {
        JSONArray rows = new JSONArray();
        for (Object x : each(r.m.getJSONArray("coupons"))) {
            JSONObject c = (JSONObject) x;
            int st = couponStatus(c);
            rows.put(o("member_id", r.m.get("member_id"), "name", c.get("name"), "prize_type_name", c.get("prize_type_name"),
                    "period_end", c.get("period_end"), "warehouse_code", c.get("warehouse_code"), "summary", c.get("summary"),
                    "status_code", st, "status", st == UNUSED ? "Available" : st == USED ? "Used" : "Expired"));
        }
        return ok(new JSONObject().put("rows", rows));
    }

    private JSONObject rewards(Req r) throws JSONException {
        String[] parts = r.tail.split("/");
        if (parts.length != 2) throw new Fail("member id and inform id are required");
        r.m = member(parts[0], r.s("tsb_token"));
        r.b.put("inform_ship_id", parts[1]);
        JSONObject inf = inform(r, 4);
        JSONArray ship = new JSONArray(), handling = new JSONArray();
        for (Object x : each(r.m.getJSONArray("coupons"))) {
            JSONObject c = (JSONObject) x;
            if (couponStatus(c) != UNUSED || (!c.getString("warehouse_code").isEmpty() && !c.getString("warehouse_code").equals(inf.getString("warehouse_code"))))
                continue;
            JSONObject opt = o("id", c.get("id"), "text", c.get("text"), "name", c.get("name"), "type", c.get("type"),
                    "amount", c.get("amount"), "activity", c.get("activity"));
            (c.getString("kind").equals("ship_fee") ? ship : handling).put(opt);
        }
        return ok(o("ship_fee", o("option", ship), "handling_fee", o("option", handling)));
    }

    // ---------------------------------------------------------------- messages and content

    private JSONObject messages(Req r) throws JSONException {
        int page = (int) r.num("page"), count = r.s("count").isEmpty() ? 10 : (int) r.num("count");
        if (page < 1 || count < 1) throw new Fail("page and count must be above 0");
        JSONArray all = r.m.getJSONArray("messages"), out = new JSONArray();
        boolean asc = "asc".equals(r.s("order"));
        for (int i = (page - 1) * count; i < page * count && i < all.length(); i++) {
            JSONObject x = new JSONObject(all.getJSONObject(asc ? i : all.length() - 1 - i).toString());
            x.remove("read");
            out.put(x);
        }
        return ok(new JSONObject().put("msg", out));
    }

    private JSONObject leaveMessage(Req r) throws JSONException {
        String type = r.need("type"), msg = r.need("msg");
        if (type.equals("image")) picture(msg, "msg");
        else if (!type.equals("text")) throw new Fail("Unknown message type");
        message(r.m, type, msg, "");
        return ok(new JSONObject(), "Sent");
    }

    private JSONObject topSales(Req r) throws JSONException {
        JSONArray all = seed.getJSONArray("top_sales"), out = new JSONArray();
        int start = r.s("start").isEmpty() ? 1 : (int) r.num("start"), end = r.s("end").isEmpty() ? all.length() : (int) r.num("end");
        for (int i = Math.max(1, start); i <= end && i <= all.length(); i++) out.put(all.get(i - 1));
        return ok(out);
    }

    // ---------------------------------------------------------------- pages and pictures

    private String page(String path, Map<String, String> q, Map<String, String> form) throws JSONException {
        String title = path, body = "";
        if (path.equals("verify_email")) {
            JSONObject m = members.get(str(q.get("id")));
            boolean good;
            synchronized (this) {
                good = m != null && !m.optString("email_code").isEmpty() && m.getString("email_code").equals(q.get("code"));
                if (good) m.put("member_emailisauth", 1).put("member_emailisauthtime", now()).remove("email_code");
            }
            title = good ? "Your e-mail address is verified" : "This link is not valid";
        } else if (path.equals("softbank/pay")) {
            // The payment service is a billing service: its stand-in never takes money and sends the
            // page to the order's error address, so the shipment stays unpaid.
            title = "Payment not completed";
            String back = str(form.get("error_url"));
            if (!back.isEmpty()) body = "<p><a id=\"back\" href=\"" + esc(back) + "\">Back</a></p><script>location.href=document.getElementById('back').href</script>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
                + "</h1>" + body + "</body></html>";
    }

    private byte[] image(String path) throws IOException, JSONException {
        synchronized (this) {
            if (files.containsKey(path)) return files.get(path);
        }
        BufferedImage img = new BufferedImage(16, 10, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 10; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Decodes a picture sent as "data:image/...;base64,XXXX" or bare Base64 (line breaks allowed). */
    private static byte[] picture(String value, String field) {
        String b64 = value.substring(value.indexOf(',') + 1).replaceAll("\\s", "");
        try {
            byte[] bytes = Base64.getDecoder().decode(b64);
            if (bytes.length == 0) throw new IllegalArgumentException();
            return bytes;
        } catch (IllegalArgumentException e) {
            throw new Fail(field + " is not a picture");
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject envelope(int result, String message, String status, Object data) throws JSONException {
        return new JSONObject().put("result", result).put("message", message).put("status_code", status).put("data", data);
    }

    private static JSONObject ok(Object data) throws JSONException { return envelope(1, "", "", data); }

    private static JSONObject ok(Object data, String message) throws JSONException { return envelope(1, message, "", data); }

    /** A JSONObject from key / value pairs; null becomes JSON null. */
    private static JSONObject o(Object... kv) throws JSONException {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        return j;
    }

    /** The values of a JSONArray (Android's org.json has no iterator); null gives none. */
    private static List<Object> each(JSONArray a) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.opt(i));
        return out;
    }

    private static boolean has(JSONArray a, String value) { return each(a).contains(value); }

    private static List<String> keys(JSONObject j) {
        List<String> out = new ArrayList<>();
        for (java.util.Iterator<String> it = j.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }

    private static String str(Object v) { return v == null || v == JSONObject.NULL ? "" : String.valueOf(v); }

    private static String fmt(double v) { return String.format(Locale.US, "%.2f", v); }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    private JSONObject wh(String code) throws JSONException {
        for (Object w : each(seed.getJSONArray("warehouses")))
            if (((JSONObject) w).getString("code").equalsIgnoreCase(code)) return (JSONObject) w;
        throw new Fail("Unknown warehouse_code");
    }

    private static JSONObject address(JSONObject m, String id) throws JSONException {
        for (Object a : each(m.getJSONArray("addresses"))) if (((JSONObject) a).getString("memberaddress_id").equals(id)) return (JSONObject) a;
        return null;
    }

    private String place(String id) { return places.getOrDefault(id, ""); }

    private String statusText(int status, String loc) throws JSONException {
        JSONObject t = seed.getJSONObject("status_text").getJSONObject(String.valueOf(status));
        return t.optString(loc, t.getString(loc.startsWith("zh") ? "zh-tw" : "en-us"));
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String now() { return time(System.currentTimeMillis()); }

    private static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static String md5(String s) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) out.append(String.format("%02x", b));
            return out.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) out.putIfAbsent(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return out;
    }
}
