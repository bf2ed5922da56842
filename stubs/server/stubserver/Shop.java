/*
 * Part of the stand-in for the shop's backend that can't be had: the shop's state, kept in memory
 * and seeded from stubs/data/shop.json, and the rules the protocol handlers share (prices, stock,
 * freight, red packets, to-do counts). Callers hold the Shop's lock.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Shop {
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final Path dir;
    final JSONObject data;
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    final List<Comment> comments = new ArrayList<Comment>();
    /** Return/exchange applications by the order line (detailid) they are for. */
    final Map<String, Ret> returns = new HashMap<String, Ret>();
    /** Last SMS or mail text per phone number or address. */
    final Map<String, String> outbox = new HashMap<String, String>();
    /** Pictures uploaded through 3 and 52, served under /upload/. */
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    /** Reservation codes of the activity, by phone number. */
    final Map<String, String> actCodes = new LinkedHashMap<String, String>();
    final List<JSONObject> feedback = new ArrayList<JSONObject>();
    final List<JSONObject> visits = new ArrayList<JSONObject>();
    final Random random = new Random();
    private int seq = 10000;
    private byte[] apk;

    static final class User {
        String id, name, pwd, tel, mail, avatar, photo;
        long red;
        boolean telAct, mailAct, frozen;
        final List<Addr> addrs = new ArrayList<Addr>();
        final List<Line> cart = new ArrayList<Line>();
        String ivid = "", ivtitle = "";
        int ivtype;
        /** Activation code sent for acctype 0 (phone) or 1 (mail): {code, expiry millis}. */
        final Map<Integer, String[]> codes = new HashMap<Integer, String[]>();
    }

    static final class Addr {
        int index, def;
        String name, tel, addr, proId, cityId, zoneId;
    }

    /** A cart line; a1/a2 are attribute ids. */
    static final class Line {
        int id, type, sum;
        String pid, a1 = "", a2 = "";
    }

    static final class Order {
        String id, user, msg = "", ivname = "", ivtitle = "", sendcode = "", logcp = "";
        int state = 1, payType, ivtype;
        boolean cod;
        long sprice, dprice, total;
        String created;
        Addr addr;
        final List<Item> items = new ArrayList<Item>();
    }

    /** An order line, priced and named when the order was made. back: 0 none, 1 exchange, 2 return applied. */
    static final class Item {
        String detailid, orderId, pid, name, a1 = "", a2 = "", img, ivtext = "";
        int type, sum, support, ispromot, back;
        long price, red;
        Pick pick;
    }

    static final class Comment {
        String pid, user, name, orderId, info, date;
        int type;
    }

    static final class Ret {
        String detailid, user, myinfo, sellerinfo = "", company = "", wayno = "", url = "";
        int type, num, state;
        JSONArray certs = new JSONArray();
    }

    /** A product (with its chosen attributes) or a package. */
    static final class Pick {
        JSONObject p, def;
        boolean pkg;
        String a1 = "", a2 = "", n1 = "", n2 = "";
    }

    static Path dataDir() {
        String prop = System.getProperty("stubs.data");
        if (prop != null) {
            return Paths.get(prop);
        }
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            if (Files.isRegularFile(p.resolve("stubs/data/shop.json"))) {
                return p.resolve("stubs/data");
            }
        }
        throw new IllegalStateException("stubs/data/shop.json not found from " + Paths.get("").toAbsolutePath());
    }

    Shop(Path dir) throws IOException {
        this.dir = dir;
        try {
            data = new JSONObject(new String(Files.readAllBytes(dir.resolve("shop.json")), StandardCharsets.UTF_8));
            JSONArray seed = data.getJSONArray("users");
            for (int i = 0; i < seed.length(); i++) {
                JSONObject s = seed.getJSONObject(i);
                User u = newUser(s.getString("name"), s.getString("password"), s.optString("tel"),
                        s.optString("mail"), s.optString("avatar", "1"));
                u.telAct = s.optInt("telAct") == 1;
                u.mailAct = s.optInt("mailAct") == 1;
                u.frozen = s.optInt("frozen") == 1;
                u.red = cents(s.optDouble("red"));
            }
            JSONArray seeded = data.getJSONArray("comments");
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject s = seeded.getJSONObject(i);
                Comment c = new Comment();
                c.pid = s.getString("product");
                c.type = 1;
                User u = userByName(s.getString("user"));
                c.user = u.id;
                c.name = u.name;
                c.orderId = "";
                c.info = s.getString("info");
                c.date = s.getString("date");
                comments.add(c);
            }
        } catch (JSONException e) {
            throw new IOException("bad shop.json: " + e.getMessage(), e);
        }
    }

    // ---- ids, time, money ----

    String nextId() {
        return String.valueOf(++seq);
    }

    static String now() {
        return LocalDateTime.now(ZONE).format(TIME);
    }

    static long cents(double yuan) {
        return Math.round(yuan * 100);
    }

    static double yuan(long cents) {
        return cents / 100.0;
    }

    static JSONObject fail(int reason) throws JSONException {
        return new JSONObject().put("status", 1).put("reason", reason);
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", 0);
    }

    /** list[from, to) of a list, clipped. */
    static <T> List<T> page(List<T> all, int from, int to) {
        from = Math.max(0, Math.min(from, all.size()));
        return all.subList(from, Math.max(from, Math.min(to, all.size())));
    }

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.getJSONObject(i).optString(key).equals(value)) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- users ----

    User newUser(String name, String pwd, String tel, String mail, String avatar) {
        User u = new User();
        u.id = nextId();
        u.name = name;
        u.pwd = pwd;
        u.tel = tel;
        u.mail = mail;
        u.avatar = avatar;
        u.red = cents(data.optDouble("newUserRed"));
        users.put(u.id, u);
        return u;
    }

    User user(Req r) {
        return users.get(r.s("userid"));
    }

    User userByName(String name) {
        for (User u : users.values()) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    User userByTel(String tel) {
        for (User u : users.values()) {
            if (!tel.isEmpty() && tel.equals(u.tel)) {
                return u;
            }
        }
        return null;
    }

    User userByMail(String mail) {
        for (User u : users.values()) {
            if (!mail.isEmpty() && mail.equalsIgnoreCase(u.mail)) {
                return u;
            }
        }
        return null;
    }

    String avatar(Req r, User u) {
        if (u.photo != null) {
            return r.base + "/upload/" + u.photo;
        }
        int n = 1;
        try {
            n = Math.floorMod(Math.abs(Integer.parseInt(u.avatar)) - 1, 2) + 1;
        } catch (NumberFormatException ignored) {
        }
        return r.img("avatar" + n + ".png");
    }

    int cardnum(User u) {
        int n = 0;
        for (Line l : u.cart) {
            n += l.sum;
        }
        return n;
    }

    /** Order lines bought (paid, or cash on delivery) that the user has not commented on yet. */
    List<Item> toComment(User u) {
        List<Item> out = new ArrayList<Item>();
        for (Order o : orders.values()) {
            if (o.user.equals(u.id) && o.state >= 2) {
                for (Item it : o.items) {
                    if (commented(u, o.id, it.pid) == null) {
                        out.add(it);
                    }
                }
            }
        }
        return out;
    }

    Comment commented(User u, String orderId, String pid) {
        for (Comment c : comments) {
            if (c.user.equals(u.id) && c.orderId.equals(orderId) && c.pid.equals(pid)) {
                return c;
            }
        }
        return null;
    }

    List<Order> unpaid(User u) {
        List<Order> out = new ArrayList<Order>();
        for (Order o : orders.values()) {
            if (o.user.equals(u.id) && o.state == 1 && !o.cod) {
                out.add(o);
            }
        }
        return out;
    }

    /** The personal to-do count: orders to pay plus purchases to comment on. */
    int todo(User u) {
        return unpaid(u).size() + toComment(u).size();
    }

    void send(String to, String text) {
        // Nothing is delivered here, unlike an SMS or mail from a live backend: the text only
        // replaces the last one kept for that phone number or address and is printed to standard
        // output.
        outbox.put(to, text);
        System.out.println("[stand-in server] to " + to + ": " + text);
    }

    String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    // ---- catalogue ----

    JSONObject product(String id) throws JSONException {
        return find(data.getJSONArray("products"), "id", id);
    }

    JSONObject pkg(String id) throws JSONException {
        return find(data.getJSONArray("packages"), "id", id);
    }

    /**
     * Resolves a product with its attributes, or a package (type 2). An attribute is matched by
     * its id or by its name: carts and order confirmations show names, and the app sends those
     * back as attrid1/attrid2 for buy-now. Null when the product is unknown.
     */
    Pick pick(int type, String pid, String a1, String a2) throws JSONException {
        Pick k = new Pick();
        k.pkg = type == 2 || (product(pid) == null && pkg(pid) != null);
        k.p = k.pkg ? pkg(pid) : product(pid);
        if (k.p == null) {
            return null;
        }
        if (!k.pkg) {
            String[] one = attr(k.p.optJSONArray("attrs1"), a1);
            String[] two = attr(k.p.optJSONArray("attrs2"), a2);
            if (one != null) {
                k.a1 = one[0];
                k.n1 = one[1];
            }
            if (two != null) {
                k.a2 = two[0];
                k.n2 = two[1];
            }
            JSONArray defs = k.p.optJSONArray("defs");
            for (int i = 0; defs != null && i < defs.length(); i++) {
                JSONObject d = defs.getJSONObject(i);
                if (d.optString("attr1").equals(k.a1) && d.optString("attr2").equals(k.a2)) {
                    k.def = d;
                }
            }
        }
        return k;
    }

    private static String[] attr(JSONArray attrs, String key) throws JSONException {
        for (int i = 0; attrs != null && key != null && i < attrs.length(); i++) {
            JSONArray a = attrs.getJSONArray(i);
            if (a.getString(0).equals(key) || a.getString(1).equals(key)) {
                return new String[] {a.getString(0), a.getString(1)};
            }
        }
        return null;
    }

    /** Whether the product is one of the trade-in offers (bought at its promotion price over the threshold). */
    boolean tradeIn(String id) throws JSONException {
        JSONArray ids = data.getJSONObject("tradein").getJSONArray("products");
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    static boolean promo(Pick k) {
        return !k.pkg && k.p.optInt("sell") == 2;
    }

    /** The unit price charged: the promotion price for promotion products. */
    static long price(Pick k) {
        JSONObject src = k.def != null ? k.def : k.p;
        return cents(promo(k) ? src.optDouble("proprice") : src.optDouble("price"));
    }

    static long red(Pick k) {
        return cents(k.p.optDouble("red"));
    }

    /** Stock of the chosen variant; 0 when a product with variants is picked without one. */
    static int stock(Pick k) {
        if (k.pkg || !k.p.has("defs")) {
            return k.p.optInt("stock");
        }
        return k.def == null ? 0 : k.def.optInt("total");
    }

    static void take(Pick k, int n) throws JSONException {
        if (k.pkg || !k.p.has("defs")) {
            k.p.put("stock", k.p.optInt("stock") - n);
        } else if (k.def != null) {
            k.def.put("total", k.def.optInt("total") - n);
        }
    }

    static int limit(Pick k) {
        return k.p.optInt("limit", 99);
    }

    /** Total stock over all variants. */
    static int stockAll(JSONObject p) throws JSONException {
        JSONArray defs = p.optJSONArray("defs");
        if (defs == null) {
            return p.optInt("stock");
        }
        int n = 0;
        for (int i = 0; i < defs.length(); i++) {
            n += defs.getJSONObject(i).optInt("total");
        }
        return n;
    }

    /** Lowest price over the variants (key "price" or "proprice"). */
    static double minPrice(JSONObject p, String key) throws JSONException {
        JSONArray defs = p.optJSONArray("defs");
        double min = p.optDouble(key);
        for (int i = 0; defs != null && i < defs.length(); i++) {
            min = i == 0 ? defs.getJSONObject(i).optDouble(key) : Math.min(min, defs.getJSONObject(i).optDouble(key));
        }
        return min;
    }

    int chatCount(String pid) {
        int n = 0;
        for (Comment c : comments) {
            n += c.pid.equals(pid) ? 1 : 0;
        }
        return n;
    }

    /** ProductModel: {id, name, price, red, chat, stock, path}. */
    JSONObject productModel(Req r, JSONObject p) throws JSONException {
        return new JSONObject().put("id", p.getString("id")).put("name", p.getString("name"))
                .put("price", minPrice(p, "price")).put("red", p.optDouble("red")).put("chat", chatCount(p.getString("id")))
                .put("stock", stockAll(p)).put("path", r.img(p.optString("img")));
    }

    /** ShoppingCartProduct as 31, 32, 39 and 64 send it; attr1/attr2 carry the attribute names. */
    JSONObject cartProduct(Req r, Pick k, String id, int sum) throws JSONException {
        int stock = stock(k);
        return new JSONObject().put("pid", k.p.getString("id")).put("id", id).put("name", k.p.getString("name"))
                .put("price", yuan(price(k))).put("red", yuan(red(k))).put("type", k.pkg ? 2 : 1)
                .put("ispromot", promo(k) ? 1 : 0).put("attr1", k.n1).put("attr2", k.n2).put("sum", sum)
                .put("toSum", Math.max(0, Math.min(stock, limit(k)))).put("ivtext", k.p.optString("iv"))
                .put("support", k.p.optInt("support")).put("state", stock >= sum ? 0 : -1)
                .put("path", r.img(k.p.optString("img")));
    }

    // ---- regions, freight, totals ----

    String region(String code) throws JSONException {
        JSONArray rs = data.getJSONArray("regions");
        for (int i = 0; code != null && i < rs.length(); i++) {
            if (rs.getJSONArray(i).getString(0).equals(code)) {
                return rs.getJSONArray(i).getString(1);
            }
        }
        return "";
    }

    /** Names of an address's province, city and district, as far as the shop knows them. */
    String area(Addr a) throws JSONException {
        StringBuilder sb = new StringBuilder();
        for (String c : new String[] {a.proId, a.cityId, a.zoneId}) {
            sb.append(region(c));
        }
        return sb.toString();
    }

    Addr addr(User u, int index) {
        for (Addr a : u.addrs) {
            if (a.index == index) {
                return a;
            }
        }
        return null;
    }

    Addr defaultAddr(User u) {
        for (Addr a : u.addrs) {
            if (a.def == 1) {
                return a;
            }
        }
        return u.addrs.isEmpty() ? null : u.addrs.get(0);
    }

    /** Prices of a purchase: goods, freight, cash-on-delivery freight (0 = not offered), total. */
    static final class Quote {
        long sprice, dprice, cash, price;
    }

    Quote quote(List<Pick> picks, List<Integer> sums, Addr a) throws JSONException {
        Quote q = new Quote();
        boolean cod = true;
        for (int i = 0; i < picks.size(); i++) {
            q.sprice += price(picks.get(i)) * sums.get(i);
            cod &= picks.get(i).p.optInt("cod", 1) == 1;
        }
        JSONObject f = data.getJSONObject("freight");
        if (a != null && !picks.isEmpty()) {
            JSONObject far = f.optJSONObject("far");
            long fee = cents(far != null && far.has(a.proId) ? far.optDouble(a.proId) : f.optDouble("fee"));
            q.dprice = q.sprice >= cents(f.optDouble("free")) ? 0 : fee;
            q.cash = cod ? q.dprice + cents(f.optDouble("cod")) : 0;
        }
        q.price = q.sprice + q.dprice;
        return q;
    }

    // ---- update, payment notify, push ----

    String updateCheck(Req r) throws JSONException, IOException {
        JSONObject u = data.getJSONObject("update");
        String pack = r.s("packname");
        if (r.i("ver") >= u.getInt("AppVersion") || !pack.startsWith(u.getString("AppPackName"))) {
            return "0";
        }
        return new JSONObject().put("AppPath", r.base + "/download/" + apkName()).put("AppSize", apk().length)
                .put("AppUpdate", u.optInt("AppUpdate")).put("AppVersion", u.getInt("AppVersion"))
                .put("AppPackName", u.getString("AppPackName")).put("AppName", u.optString("AppName"))
                .put("AppUpDes", u.optString("AppUpDes")).toString();
    }

    String apkName() throws JSONException {
        return data.getJSONObject("update").getString("file");
    }

    /** The update package: a zip carrying the release notes, built once. */
    byte[] apk() throws JSONException, IOException {
        // Unlike a real Android package, the bytes built here are a zip holding only
        // assets/update.txt with the app name, version and update notes; it has no manifest or
        // code, so a device cannot install it.
        if (apk == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                ZipEntry e = new ZipEntry("assets/update.txt");
                e.setTime(0);
                zip.putNextEntry(e);
                JSONObject u = data.getJSONObject("update");
                zip.write((u.optString("AppName") + " " + u.getInt("AppVersion") + "\n" + u.optString("AppUpDes"))
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            apk = out.toByteArray();
        }
        return apk;
    }

    /** The billing gateway's notify call: the only way an order becomes paid. */
    String payNotify(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.state != 1 || o.cod) {
            return "fail";
        }
        o.state = 2;
        return "success";
    }

    /** A product's detail page (22's "more" address), or null for an unknown product. */
    String morePage(String id) throws JSONException {
        JSONObject p = product(id);
        return p == null ? null : "<html><head><meta charset=\"utf-8\"></head><body>" + p.optString("more") + "</body></html>";
    }

    /** PushMessage list: {id, type, msg, url}; id is the product or package for types 1 and 2. */
    JSONArray pushMessages() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject m : list(data.getJSONArray("messages"))) {
            out.put(new JSONObject().put("id", m.getString("id")).put("type", m.getInt("type"))
                    .put("msg", m.getString("msg")).put("url", m.optString("url")));
        }
        return out;
    }
}
