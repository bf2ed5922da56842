/*
 * Part of the stand-in for the shop's backend that can't be had: home page, catalogue, search,
 * promotions, the activity, shake and the widget (protocols 11, 12, 13, 16, 21, 22, 25, 65, 67,
 * 68, 71, 72, 73, 76, 77, 78, 80, 81, 86, 88).
 *
 * Paging follows the callers; end is always inclusive. 21, 67, 72 and 80 ask for the next page
 * from "shown + 1", so there start..end are 1-based positions (start 0 counts as 1); 12, 24, 65
 * and 68 ask from "shown", so there start..end are 0-based indexes.
 */
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Catalog {
    private Catalog() {
    }

    static void register(Shop shop, Map<String, ShopServer.Handler> routes) {
        routes.put("/recommend.php", r -> banners(shop, r));
        routes.put("/recommendlist.php", r -> recommendPage(shop, r));
        routes.put("/index3.php", r -> productTypes(shop, r));
        routes.put("/index4.php", r -> widget(shop, r));
        routes.put("/productlist.php", r -> productList(shop, r));
        routes.put("/prodetails.php", r -> productInfo(shop, r));
        routes.put("/setmeal.php", r -> packages(shop, r));
        routes.put("/index33.php", r -> typeTags(shop, r));
        routes.put("/redemptionlist.php", r -> tradeIns(shop, r));
        routes.put("/categorylist.php", r -> categories(shop, r));
        routes.put("/searchwords.php", r -> hotWords(shop));
        routes.put("/search.php", r -> search(shop, r));
        routes.put("/searchwordlenovo.php", r -> suggest(shop, r));
        routes.put("/recommendnew.php", r -> newest(shop, r));
        routes.put("/promotions.php", r -> promotions(shop, r));
        routes.put("/activity.php", r -> activity(shop, r));
        routes.put("/checkcode.php", r -> checkActCode(shop, r));
        routes.put("/getactcode.php", r -> reserve(shop, r));
        routes.put("/rock.php", r -> shake(shop));
        routes.put("/date.php", r -> new JSONObject().put("time", String.valueOf(
                LocalDate.now(Shop.ZONE).atStartOfDay(Shop.ZONE).toInstant().toEpochMilli())));
    }

    /** Items start..end, 1-based and inclusive. */
    static <T> List<T> positions(List<T> all, Req r) {
        return Shop.page(all, Math.max(r.i("start"), 1) - 1, r.i("end"));
    }

    /** Items start..end, 0-based and inclusive. */
    static <T> List<T> offsets(List<T> all, Req r) {
        return Shop.page(all, r.i("start"), r.i("end") + 1);
    }

    /** 11: the home gallery, a top-level array of {ctype, id, type, title, text, path}. */
    private static Object banners(Shop shop, Req r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject b : Shop.list(shop.data.getJSONArray("banners"))) {
            out.put(new JSONObject().put("ctype", b.getInt("ctype")).put("id", b.getString("id"))
                    .put("type", b.getInt("type")).put("title", b.getString("title")).put("text", b.optString("text"))
                    .put("path", r.img(b.optString("img"))));
        }
        return out;
    }

    /**
     * RecommendInfo {id, type, title, price, proprice, path} of a product (type 1), package (type 2)
     * or list (type 3: a category or tag, at its cheapest product's prices and with its first picture).
     */
    static JSONObject recommendInfo(Shop shop, Req r, String id) throws JSONException {
        JSONObject p = shop.product(id);
        boolean pkg = p == null;
        p = pkg ? shop.pkg(id) : p;
        if (p == null) {
            List<JSONObject> in = listed(shop, id);
            double price = Double.MAX_VALUE;
            double proprice = Double.MAX_VALUE;
            for (JSONObject q : in) {
                price = Math.min(price, Shop.minPrice(q, "price"));
                proprice = Math.min(proprice, Shop.minPrice(q, "proprice"));
            }
            return new JSONObject().put("id", id).put("type", 3).put("title", listName(shop, id)).put("price", price)
                    .put("proprice", proprice).put("path", r.img(in.get(0).optString("img")));
        }
        return new JSONObject().put("id", id).put("type", pkg ? 2 : 1).put("title", p.getString("name"))
                .put("price", Shop.minPrice(p, "price")).put("proprice", pkg ? p.optDouble("price") : Shop.minPrice(p, "proprice"))
                .put("path", r.img(p.optString("img")));
    }

    /** 12: the home list, group 1 then group 2, paged over both. */
    private static Object recommendPage(Shop shop, Req r) throws JSONException {
        JSONObject rec = shop.data.getJSONObject("recommend");
        List<String> ids = new ArrayList<String>();
        for (String g : new String[] {"group1", "group2"}) {
            JSONArray a = rec.getJSONArray(g);
            for (int i = 0; i < a.length(); i++) {
                ids.add(a.getString(i));
            }
        }
        JSONArray list = new JSONArray();
        for (String id : offsets(ids, r)) {
            list.put(recommendInfo(shop, r, id));
        }
        return new JSONObject().put("total1", rec.getJSONArray("group1").length())
                .put("total2", rec.getJSONArray("group2").length()).put("list", list);
    }

    /** 13: the product types (top categories) as a top-level array. */
    private static Object productTypes(Shop shop, Req r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : Shop.list(shop.data.getJSONArray("categories"))) {
            out.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
                    .put("path", r.img(c.optString("img"))));
        }
        return out;
    }

    /** 16: index, source: the widget's n-th product (wrapping), with the widget's product count. */
    private static Object widget(Shop shop, Req r) throws JSONException {
        JSONArray ids = shop.data.getJSONArray("widget");
        JSONObject p = shop.product(ids.getString(Math.floorMod(r.i("index"), ids.length())));
        return new JSONObject().put("id", p.getString("id")).put("type", 1)
                .put("price", String.format("%.2f", Shop.minPrice(p, "price"))).put("red", p.optDouble("red"))
                .put("info", p.getString("name")).put("total", ids.length()).put("path", r.img(p.optString("img")));
    }

    /** A tag id with the ids of every tag under it. */
    private static Set<String> withChildren(Shop shop, String id) throws JSONException {
        Set<String> ids = new LinkedHashSet<String>();
        ids.add(id);
        for (boolean grew = true; grew;) {
            grew = false;
            for (JSONObject t : Shop.list(shop.data.getJSONArray("tags"))) {
                if (ids.contains(t.optString("parent")) && ids.add(t.getString("id"))) {
                    grew = true;
                }
            }
        }
        return ids;
    }

    /** The name of the category or tag with this id, or "全部商品" (every product) for another id. */
    private static String listName(Shop shop, String id) throws JSONException {
        JSONObject cat = Shop.find(shop.data.getJSONArray("categories"), "id", id);
        JSONObject tag = Shop.find(shop.data.getJSONArray("tags"), "id", id);
        return cat != null ? cat.getString("name") : tag != null ? tag.getString("name") : "全部商品";
    }

    /** The products of a category, or of a tag and the tags under it; every product for another id. */
    private static List<JSONObject> listed(Shop shop, String id) throws JSONException {
        JSONObject cat = Shop.find(shop.data.getJSONArray("categories"), "id", id);
        JSONObject tag = Shop.find(shop.data.getJSONArray("tags"), "id", id);
        Set<String> tags = withChildren(shop, id);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject p : Shop.list(shop.data.getJSONArray("products"))) {
            boolean in = cat == null && tag == null || cat != null && p.optString("cat").equals(id);
            JSONArray pt = p.optJSONArray("tags");
            for (int i = 0; !in && tag != null && pt != null && i < pt.length(); i++) {
                in = tags.contains(pt.getString(i));
            }
            if (in) {
                found.add(p);
            }
        }
        return found;
    }

    /** 21: id (category or tag; empty or "0" = all), type, start, end: {title, total, list}. */
    private static Object productList(Shop shop, Req r) throws JSONException {
        List<JSONObject> found = listed(shop, r.s("id"));
        JSONArray list = new JSONArray();
        for (JSONObject p : positions(found, r)) {
            list.put(shop.productModel(r, p));
        }
        return new JSONObject().put("title", listName(shop, r.s("id"))).put("total", found.size()).put("list", list);
    }

    /** Whether the user can still buy this promotion product at its price: once, and trade-ins only over the threshold. */
    private static int promot(Shop shop, Shop.User u, JSONObject p) throws JSONException {
        if (p.optInt("sell") != 2) {
            return 0;
        }
        JSONObject trade = shop.data.getJSONObject("tradein");
        boolean isTrade = shop.tradeIn(p.getString("id"));
        if (u == null) {
            return isTrade ? 0 : 1;
        }
        long others = 0;
        for (Shop.Line l : u.cart) {
            if (l.pid.equals(p.getString("id"))) {
                return 0;
            }
            Shop.Pick k = shop.pick(l.type, l.pid, l.a1, l.a2);
            others += k != null && !Shop.promo(k) ? Shop.price(k) * l.sum : 0;
        }
        return !isTrade || others >= Shop.cents(trade.optDouble("threshold")) ? 1 : 0;
    }

    /** 22: userid, id: the product page with its pictures, attributes and variants. */
    private static Object productInfo(Shop shop, Req r) throws JSONException {
        JSONObject p = shop.product(r.need("id"));
        if (p == null) {
            return Shop.fail(111);
        }
        JSONArray pics = new JSONArray();
        JSONArray src = p.optJSONArray("pics");
        for (int i = 0; src != null && i < src.length(); i++) {
            pics.put(new JSONObject().put("path", r.img(src.getString(i))));
        }
        JSONObject out = new JSONObject().put("title", p.getString("name")).put("info", p.optString("info"))
                .put("text", p.optString("text")).put("more", r.base + "/more/" + p.getString("id")).put("path", r.img(p.optString("img")))
                .put("red", p.optDouble("red")).put("minprice", Shop.minPrice(p, "price"))
                .put("minproprice", Shop.minPrice(p, "proprice")).put("total", Shop.stockAll(p))
                .put("chatnum", shop.chatCount(p.getString("id"))).put("selltype", p.optInt("sell"))
                .put("promot", promot(shop, shop.user(r), p)).put("immst", p.optInt("immst")).put("pathlist", pics);
        for (String n : new String[] {"1", "2"}) {
            JSONArray attrs = p.optJSONArray("attrs" + n);
            if (attrs != null) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < attrs.length(); i++) {
                    list.put(new JSONObject().put("id", attrs.getJSONArray(i).getString(0))
                            .put("name", attrs.getJSONArray(i).getString(1)));
                }
                out.put("Attr" + n, p.optString("attr" + n)).put("Attrlist" + n, list);
            }
        }
        JSONArray defs = p.optJSONArray("defs");
        if (defs != null) {
            JSONArray list = new JSONArray();
            for (JSONObject d : Shop.list(defs)) {
                list.put(new JSONObject().put("price", d.optDouble("price")).put("proprice", d.optDouble("proprice"))
                        .put("weight", d.optDouble("weight")).put("total", d.optInt("total"))
                        .put("attr1", d.optString("attr1")).put("attr2", d.optString("attr2")));
            }
            out.put("Attrdef", list);
        }
        return out;
    }

    /** 25: id (a package, or a product the packages hold; others give all), start, end. */
    private static Object packages(Shop shop, Req r) throws JSONException {
        String id = r.s("id");
        List<JSONObject> all = Shop.list(shop.data.getJSONArray("packages"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject k : all) {
            if (k.getString("id").equals(id) || k.getJSONArray("items").toString().contains("[\"" + id + "\"")) {
                found.add(k);
            }
        }
        if (found.isEmpty()) {
            found = all;
        }
        JSONArray list = new JSONArray();
        for (JSONObject k : offsets(found, r)) {
            JSONArray items = new JSONArray();
            for (int i = 0; i < k.getJSONArray("items").length(); i++) {
                JSONArray it = k.getJSONArray("items").getJSONArray(i);
                Shop.Pick pick = shop.pick(1, it.getString(0), it.optString(1), it.optString(2));
                String attrs = (pick.n1 + " " + pick.n2).trim();
                items.put(new JSONObject().put("name", pick.p.getString("name") + (attrs.isEmpty() ? "" : "（" + attrs + "）"))
                        .put("price", Shop.yuan(Shop.price(pick))));
            }
            list.put(new JSONObject().put("id", k.getString("id")).put("name", k.getString("name"))
                    .put("info", k.optString("info")).put("red", k.optDouble("red")).put("stock", k.optInt("stock"))
                    .put("totalPrice", k.optDouble("price")).put("path", r.img(k.optString("img"))).put("list", items));
        }
        return new JSONObject().put("total", found.size()).put("list", list);
    }

    /** 65: id ("0" = top), type, ctype, start, end: the tags under id. */
    private static Object typeTags(Shop shop, Req r) throws JSONException {
        String id = r.s("id").isEmpty() ? "0" : r.s("id");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject t : Shop.list(shop.data.getJSONArray("tags"))) {
            if (t.optString("parent").equals(id)) {
                found.add(t);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject t : offsets(found, r)) {
            list.put(new JSONObject().put("id", t.getString("id")).put("name", t.getString("name"))
                    .put("type", t.optInt("type")).put("ctype", t.optInt("ctype")));
        }
        return new JSONObject().put("total", found.size()).put("list", list);
    }

    /** 67: id (the trade-in tag), start, end: trade-in offers, price = usual price, proprice = trade-in price. */
    private static Object tradeIns(Shop shop, Req r) throws JSONException {
        JSONObject trade = shop.data.getJSONObject("tradein");
        List<String> ids = new ArrayList<String>();
        if (r.s("id").isEmpty() || r.s("id").equals(trade.getString("tag"))) {
            for (int i = 0; i < trade.getJSONArray("products").length(); i++) {
                ids.add(trade.getJSONArray("products").getString(i));
            }
        }
        JSONArray list = new JSONArray();
        for (String id : positions(ids, r)) {
            list.put(recommendInfo(shop, r, id));
        }
        return Shop.ok().put("total", ids.size()).put("list", list);
    }

    /** 68: start, end: the top categories {id, name, path}. */
    private static Object categories(Shop shop, Req r) throws JSONException {
        List<JSONObject> all = Shop.list(shop.data.getJSONArray("categories"));
        JSONArray list = new JSONArray();
        for (JSONObject c : offsets(all, r)) {
            list.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
                    .put("path", r.img(c.optString("img"))));
        }
        return new JSONObject().put("total", all.size()).put("list", list);
    }

    private static JSONObject words(List<String> words) throws JSONException {
        JSONArray list = new JSONArray();
        for (String w : words) {
            list.put(new JSONObject().put("word", w));
        }
        return new JSONObject().put("list", list);
    }

    /** 71: the hot search words. */
    private static Object hotWords(Shop shop) throws JSONException {
        List<String> out = new ArrayList<String>();
        JSONArray hot = shop.data.getJSONArray("hotwords");
        for (int i = 0; i < hot.length(); i++) {
            out.add(hot.getString(i));
        }
        return words(out);
    }

    private static boolean matches(JSONObject p, String word) {
        String w = word.toLowerCase();
        return p.optString("name").toLowerCase().contains(w) || p.optString("info").toLowerCase().contains(w);
    }

    /** 72: word, start, end: products whose name or description holds the word. */
    private static Object search(Shop shop, Req r) throws JSONException {
        String word = r.s("word");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject p : Shop.list(shop.data.getJSONArray("products"))) {
            if (!word.isEmpty() && matches(p, word)) {
                found.add(p);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject p : positions(found, r)) {
            list.put(shop.productModel(r, p));
        }
        return new JSONObject().put("total", found.size()).put("list", list);
    }

    /** 73: word: up to 8 suggestions, hot words and product names holding the word. */
    private static Object suggest(Shop shop, Req r) throws JSONException {
        String word = r.s("word").toLowerCase();
        Set<String> out = new LinkedHashSet<String>();
        JSONArray hot = shop.data.getJSONArray("hotwords");
        for (int i = 0; i < hot.length(); i++) {
            if (hot.getString(i).toLowerCase().contains(word)) {
                out.add(hot.getString(i));
            }
        }
        for (JSONObject p : Shop.list(shop.data.getJSONArray("products"))) {
            if (!word.isEmpty() && p.getString("name").toLowerCase().contains(word)) {
                out.add(p.getString("name"));
            }
        }
        return words(new ArrayList<String>(out).subList(0, Math.min(8, out.size())));
    }

    /** 80: start, end: newest products first {productid, title, price, path}. */
    private static Object newest(Shop shop, Req r) throws JSONException {
        List<JSONObject> all = Shop.list(shop.data.getJSONArray("products"));
        Collections.sort(all, (a, b) -> b.optString("date").compareTo(a.optString("date")));
        JSONArray list = new JSONArray();
        for (JSONObject p : positions(all, r)) {
            list.put(new JSONObject().put("productid", p.getString("id")).put("title", p.getString("name"))
                    .put("price", Shop.minPrice(p, "price")).put("path", r.img(p.optString("img"))));
        }
        return new JSONObject().put("total", all.size()).put("list", list);
    }

    /** 81: start, end: promotions {type (1 promotion, 2 seckill), productid, path}. */
    private static Object promotions(Shop shop, Req r) throws JSONException {
        List<JSONObject> all = Shop.list(shop.data.getJSONArray("promotions"));
        JSONArray list = new JSONArray();
        for (JSONObject p : offsets(all, r)) {
            list.put(new JSONObject().put("type", p.getInt("type")).put("productid", p.getString("product"))
                    .put("path", r.img(p.optString("img"))));
        }
        return new JSONObject().put("total", all.size()).put("list", list);
    }

    /** Whether the activity runs today. */
    static boolean activityOn(Shop shop) throws JSONException {
        JSONObject a = shop.data.getJSONObject("activity");
        String today = LocalDate.now(Shop.ZONE).toString();
        return today.compareTo(a.getString("start")) >= 0 && today.compareTo(a.getString("end")) <= 0;
    }

    /** 76: the running activity; dateact 1 while reservations are open. */
    private static Object activity(Shop shop, Req r) throws JSONException {
        JSONObject a = shop.data.getJSONObject("activity");
        if (!activityOn(shop)) {
            return Shop.fail(106);
        }
        boolean open = shop.actCodes.size() < a.getInt("quota");
        return Shop.ok().put("dateact", open ? 1 : 0).put("pid", a.getString("pid")).put("shareuri", a.optString("shareuri"))
                .put("type", a.getInt("type")).put("title", a.getString("title")).put("info", a.optString("info"))
                .put("path", r.img(a.optString("img")));
    }

    /** 77: actcode: valid when the shop sent it for the activity (129 otherwise). */
    private static Object checkActCode(Shop shop, Req r) throws JSONException {
        return shop.actCodes.containsValue(r.need("actcode")) ? Shop.ok() : Shop.fail(129);
    }

    /** 78: tel: reserves the activity and texts a purchase code. Reasons 130 bad phone, 128 reserved or full. */
    private static Object reserve(Shop shop, Req r) throws JSONException {
        String tel = r.s("tel");
        if (!tel.matches("1\\d{10}")) {
            return Shop.fail(130);
        }
        if (!activityOn(shop)) {
            return Shop.fail(106);
        }
        if (shop.actCodes.containsKey(tel) || shop.actCodes.size() >= shop.data.getJSONObject("activity").getInt("quota")) {
            return Shop.fail(128);
        }
        String code = shop.code();
        shop.actCodes.put(tel, code);
        shop.send(tel, "【TY商城】您已成功预约" + shop.data.getJSONObject("activity").getString("title") + "，购买资格码 " + code + "。");
        return Shop.ok();
    }

    /** 86: a shake wins one of the shake products still in stock, by chance; "" is nothing. */
    private static Object shake(Shop shop) throws JSONException {
        JSONObject s = shop.data.getJSONObject("shake");
        List<String> prizes = new ArrayList<String>();
        for (int i = 0; i < s.getJSONArray("products").length(); i++) {
            String id = s.getJSONArray("products").getString(i);
            if (Shop.stockAll(shop.product(id)) > 0) {
                prizes.add(id);
            }
        }
        boolean won = !prizes.isEmpty() && shop.random.nextDouble() < s.optDouble("chance");
        return new JSONObject().put("productid", won ? prizes.get(shop.random.nextInt(prizes.size())) : "");
    }
}
