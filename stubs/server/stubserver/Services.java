/*
 * Part of the stand-in for the shop's backend that can't be had: comments, returns and
 * exchanges, feedback, the visit log, service outlets, life homes and the push host's messages
 * (protocols 14, 24, 26, 27, 41, 42, 51, 52, 53, 54, 55, 82, 83, 84, 85, 87, 91, 801).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Services {
    private Services() {
    }

    static void register(Shop shop, Map<String, ShopServer.Handler> routes) {
        routes.put("/comment.php", r -> comments(shop, r));
        routes.put("/productinfo.php", r -> commentHead(shop, r));
        routes.put("/addcomment.php", r -> addComment(shop, r));
        routes.put("/return.php", r -> applyReturn(shop, r));
        routes.put("/reimg.php", r -> returnPicture(shop, r));
        routes.put("/returndetail.php", r -> returnDetail(shop, r));
        routes.put("/logistics.php", r -> logistics(shop));
        routes.put("/returnlogistics.php", r -> returnWaybill(shop, r));
        routes.put("/addfeedback.php", r -> feedback(shop, r));
        routes.put("/visitlog.php", r -> visit(shop, r));
        routes.put("/provincelist.php", r -> Shop.ok().put("list", provinces(shop, "outlets", "province", "province_id", "province_name")));
        routes.put("/shoplist.php", r -> outlets(shop, r));
        routes.put("/lifeidnew.php", r -> Shop.ok().put("list", provinces(shop, "homes", "pid", "id", "name")));
        routes.put("/lifeid.php", r -> provinces(shop, "homes", "pid", "id", "name"));
        routes.put("/lifehousenew.php", r -> new JSONObject().put("list", homeChanges(shop, r)));
        routes.put("/lifthouse.php", r -> homeChanges(shop, r));
        routes.put("/housephotonew.php", r -> homePictures(shop, r));
        routes.put("/getmessage.php", r -> new JSONObject().put("Protocol", 801)
                .put("sectime", shop.data.optString("sectime")).put("list", shop.pushMessages()));
    }

    // ---- comments ----

    private static List<Shop.Comment> commentsOf(Shop shop, String pid) {
        List<Shop.Comment> out = new ArrayList<Shop.Comment>();
        for (Shop.Comment c : shop.comments) {
            if (c.pid.equals(pid)) {
                out.add(c);
            }
        }
        Collections.sort(out, (a, b) -> b.date.compareTo(a.date));
        return out;
    }

    /** 24: id, type, start, end: a top-level array of {userid, name, content, date, path}, newest first. */
    private static Object comments(Shop shop, Req r) throws JSONException {
        JSONArray out = new JSONArray();
        for (Shop.Comment c : Catalog.offsets(commentsOf(shop, r.need("id")), r)) {
            out.put(new JSONObject().put("userid", c.user).put("name", c.name).put("content", c.info).put("date", c.date)
                    .put("path", shop.avatar(r, shop.users.get(c.user))));
        }
        return out;
    }

    /** 26: id, type (1 product, 2 package): the item with its comment count and the commenters' avatars. */
    private static Object commentHead(Shop shop, Req r) throws JSONException {
        String id = r.need("id");
        JSONObject p = r.i("type", 1) == 2 ? shop.pkg(id) : shop.product(id);
        if (p == null) {
            return Shop.fail(111);
        }
        List<Shop.Comment> all = commentsOf(shop, id);
        Map<String, JSONObject> who = new LinkedHashMap<String, JSONObject>();
        for (Shop.Comment c : all) {
            if (!who.containsKey(c.user)) {
                who.put(c.user, new JSONObject().put("userid", c.user).put("path", shop.avatar(r, shop.users.get(c.user))));
            }
        }
        return new JSONObject().put("name", p.getString("name")).put("price", Shop.minPrice(p, "price"))
                .put("red", p.optDouble("red")).put("path", r.img(p.optString("img"))).put("charted", all.size())
                .put("info", p.optString("info")).put("chatlist", new JSONArray(who.values()));
    }

    /** 27: id, userid, orderId, info, type: one comment per bought item of a paid (or cash) order. */
    private static Object addComment(Shop shop, Req r) throws JSONException {
        Shop.User u = shop.users.get(r.need("userid"));
        String pid = r.need("id");
        String info = r.s("info");
        Shop.Order o = shop.orders.get(r.s("orderId"));
        boolean bought = false;
        for (int i = 0; o != null && i < o.items.size(); i++) {
            bought |= o.items.get(i).pid.equals(pid);
        }
        if (u == null || !bought || !o.user.equals(u.id) || o.state < 2 || info.isEmpty()
                || shop.commented(u, o.id, pid) != null) {
            return Shop.fail(106);
        }
        Shop.Comment c = new Shop.Comment();
        c.pid = pid;
        c.type = r.i("type", 1);
        c.user = u.id;
        c.name = u.name;
        c.orderId = o.id;
        c.info = info;
        c.date = Shop.now();
        shop.comments.add(c);
        return Shop.ok().put("todo", shop.todo(u));
    }

    // ---- returns and exchanges ----

    private static Shop.Item item(Shop shop, Shop.User u, String detailid) {
        for (Shop.Order o : shop.orders.values()) {
            for (Shop.Item it : o.items) {
                if (u != null && o.user.equals(u.id) && it.detailid.equals(detailid)) {
                    return it;
                }
            }
        }
        return null;
    }

    /**
     * 51: userid, detailid, num, type (1 exchange, 2 return), myinfo, list = [{name, path}]. The
     * line must allow the kind (support 1 exchange, 2 return, 3 both). The seller's review passes
     * an application that shows at least one picture of the goods.
     */
    private static Object applyReturn(Shop shop, Req r) throws JSONException {
        Shop.User u = shop.users.get(r.need("userid"));
        Shop.Item it = item(shop, u, r.need("detailid"));
        int type = r.i("type");
        int num = r.i("num");
        Shop.Ret before = it == null ? null : shop.returns.get(it.detailid);
        Shop.Order o = it == null ? null : shop.orders.get(it.orderId);
        if (it == null || o.state < 2 || before != null && before.state != 3 || (type != 1 && type != 2)
                || (it.support & type) == 0 || num < 1 || num > it.sum) {
            return Shop.fail(106);
        }
        Shop.Ret ret = new Shop.Ret();
        ret.detailid = it.detailid;
        ret.user = u.id;
        ret.type = type;
        ret.num = num;
        ret.myinfo = r.s("myinfo");
        ret.certs = r.arr("list");
        ret.state = ret.certs.length() > 0 ? 2 : 3;
        ret.sellerinfo = ret.state == 2 ? "审核通过，请将商品寄回并填写快递单号。" : "请上传商品照片作为凭证后重新申请。";
        shop.returns.put(it.detailid, ret);
        it.back = type;
        o.state = 6;
        return Shop.ok();
    }

    /** 52: multipart userid + data: a picture for an application; answers its path. */
    private static Object returnPicture(Shop shop, Req r) throws JSONException {
        byte[] data = r.file("data");
        if (shop.users.get(r.s("userid")) == null || data == null || data.length == 0) {
            return Shop.fail(103);
        }
        return Shop.ok().put("path", r.base + "/upload/" + Accounts.store(shop, "return" + r.s("userid"), data));
    }

    /** 53: userid, detailid: the application, the seller's return address and the waybill. */
    private static Object returnDetail(Shop shop, Req r) throws JSONException {
        Shop.User u = shop.users.get(r.need("userid"));
        Shop.Ret ret = shop.returns.get(r.need("detailid"));
        if (ret == null || u == null || !ret.user.equals(u.id)) {
            return Shop.fail(106);
        }
        JSONObject to = shop.data.getJSONObject("returnAddress");
        return Shop.ok().put("addr", to.getString("addr")).put("name", to.getString("name")).put("tel", to.getString("tel"))
                .put("post", to.getString("post")).put("company", ret.company).put("wayno", ret.wayno).put("url", ret.url)
                .put("myinfo", ret.myinfo).put("sellerinfo", ret.sellerinfo).put("num", ret.num).put("state", ret.state)
                .put("type", ret.type).put("list", ret.certs);
    }

    /** 54: a top-level array of the couriers {id, name}. */
    private static Object logistics(Shop shop) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : Shop.list(shop.data.getJSONArray("logistics"))) {
            out.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name")));
        }
        return out;
    }

    /** 55: userid, detailid, id (courier), wayno: the goods are on their way back (state 10). */
    private static Object returnWaybill(Shop shop, Req r) throws JSONException {
        Shop.User u = shop.users.get(r.need("userid"));
        Shop.Ret ret = shop.returns.get(r.need("detailid"));
        JSONObject courier = Shop.find(shop.data.getJSONArray("logistics"), "id", r.s("id"));
        String wayno = r.need("wayno");
        if (ret == null || u == null || !ret.user.equals(u.id) || courier == null || ret.state != 2) {
            return Shop.fail(106);
        }
        ret.company = courier.getString("name");
        ret.wayno = wayno;
        ret.url = String.format(courier.getString("url"), wayno);
        ret.state = 10;
        return Shop.ok();
    }

    // ---- feedback, visits ----

    /** 14: userid ("-1" anonymous), suginfo, relinfo. */
    private static Object feedback(Shop shop, Req r) throws JSONException {
        if (r.s("suginfo").isEmpty()) {
            return Shop.fail(106);
        }
        shop.feedback.add(new JSONObject().put("userid", r.s("userid")).put("suginfo", r.s("suginfo"))
                .put("relinfo", r.s("relinfo")).put("time", Shop.now()));
        return Shop.ok();
    }

    /** 91: device fields, sr, stype: logged; active = how many activities run now. */
    private static Object visit(Shop shop, Req r) throws JSONException {
        shop.visits.add(new JSONObject().put("sr", r.s("sr")).put("stype", r.s("stype")).put("time", Shop.now()));
        return Shop.ok().put("active", Catalog.activityOn(shop) ? 1 : 0);
    }

    // ---- outlets and life homes ----

    /** The provinces that have entries in the data list, as [{idKey, nameKey}]. */
    private static JSONArray provinces(Shop shop, String listName, String field, String idKey, String nameKey)
            throws JSONException {
        Map<String, String> seen = new LinkedHashMap<String, String>();
        for (JSONObject o : Shop.list(shop.data.getJSONArray(listName))) {
            seen.put(o.getString(field), shop.region(o.getString(field)));
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, String> e : seen.entrySet()) {
            out.put(new JSONObject().put(idKey, e.getKey()).put(nameKey, e.getValue()));
        }
        return out;
    }

    /** 83: province_id, start, end: the province's service outlets. */
    private static Object outlets(Shop shop, Req r) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject o : Shop.list(shop.data.getJSONArray("outlets"))) {
            if (o.getString("province").equals(r.s("province_id"))) {
                found.add(o);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject o : Catalog.offsets(found, r)) {
            list.put(new JSONObject().put("name", o.getString("name")).put("address", o.getString("address"))
                    .put("tel", o.optString("tel")));
        }
        return Shop.ok().put("count", found.size()).put("list", list);
    }

    /**
     * 85 and 42: pid (a province; "", "0" or "01" = all), list = [{id, var}] of the homes the app
     * holds. Answers the changes: type 0 new, 1 changed, 2 gone.
     */
    private static JSONArray homeChanges(Shop shop, Req r) throws JSONException {
        String pid = r.s("pid");
        boolean all = pid.isEmpty() || pid.equals("0") || pid.equals("01");
        Map<String, String> held = new HashMap<String, String>();
        for (JSONObject h : Shop.list(r.arr("list"))) {
            held.put(h.optString("id"), h.optString("var"));
        }
        JSONArray out = new JSONArray();
        for (JSONObject h : Shop.list(shop.data.getJSONArray("homes"))) {
            if (!all && !h.getString("pid").equals(pid)) {
                continue;
            }
            String had = held.remove(h.getString("id"));
            if (had == null || !had.equals(h.getString("var"))) {
                out.put(new JSONObject().put("id", h.getString("id")).put("type", had == null ? 0 : 1)
                        .put("pid", h.getString("pid")).put("name", h.getString("name")).put("addr", h.getString("addr"))
                        .put("tel", h.optString("tel")).put("info", h.optString("info")).put("lati", h.optString("lati"))
                        .put("longi", h.optString("longi")).put("var", h.getString("var")));
            }
        }
        for (String gone : held.keySet()) {
            if (all || gone.startsWith(pid)) {
                out.put(new JSONObject().put("id", gone).put("type", 2).put("pid", pid));
            }
        }
        return out;
    }

    /** 87: id (a life home): its pictures. */
    private static Object homePictures(Shop shop, Req r) throws JSONException {
        JSONObject h = Shop.find(shop.data.getJSONArray("homes"), "id", r.need("id"));
        JSONArray list = new JSONArray();
        JSONArray pics = h == null ? null : h.optJSONArray("pics");
        for (int i = 0; pics != null && i < pics.length(); i++) {
            list.put(new JSONObject().put("path", r.img(pics.getString(i))));
        }
        return new JSONObject().put("list", list);
    }
}
