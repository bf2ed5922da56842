/*
 * Part of the stand-in for the shop's backend that can't be had: addresses, cart, order
 * confirmation and submission, payment, order history and invoices (protocols 4, 5, 31, 32, 33,
 * 34, 35, 36, 37, 38, 39, 62, 63, 64, 66, 74, 75). An order is paid only through the billing
 * gateway's notify call (/paynotify.php, Shop.payNotify).
 */
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Orders {
    private Orders() {
    }

    static void register(Shop shop, Map<String, ShopServer.Handler> routes) {
        routes.put("/addresssave.php", r -> saveAddresses(shop, r));
        routes.put("/addressobtain.php", r -> addresses(shop, r));
        routes.put("/cartlist.php", r -> cart(shop, r));
        routes.put("/editcart.php", r -> editCart(shop, r));
        routes.put("/addcart.php", r -> addCart(shop, r));
        routes.put("/orderselect.php", r -> confirmCart(shop, r));
        routes.put("/quickorderselect.php", r -> confirmBuyNow(shop, r));
        routes.put("/getprice.php", r -> price(shop, r));
        routes.put("/addorder.php", r -> submitCart(shop, r));
        routes.put("/quickaddorder.php", r -> submitBuyNow(shop, r));
        routes.put("/pay.php", r -> pay(shop, r));
        routes.put("/paycheck.php", r -> payCheck(shop, r));
        routes.put("/history.php", r -> history(shop, r));
        routes.put("/orderdetails.php", r -> detail(shop, r));
        routes.put("/closeorder.php", r -> close(shop, r));
        routes.put("/invoiceset.php", r -> saveInvoice(shop, r));
        routes.put("/invoiceget.php", r -> invoice(shop, r));
    }

    /** The user a request names; a missing or unknown userid is a parameter error (91). */
    private static Shop.User user(Shop shop, Req r) {
        Shop.User u = shop.users.get(r.need("userid"));
        if (u == null) {
            throw new ShopServer.Bad("userid");
        }
        return u;
    }

    // ---- addresses ----

    /** 4: data = [{index, name, tel, addr, proId, cityId, zoneId, def, type}], type 1 add, 2 change, 3 delete. */
    private static Object saveAddresses(Shop shop, Req r) throws JSONException {
        Shop.User u = user(shop, r);
        int added = 0;
        for (JSONObject a : Shop.list(r.arr("data"))) {
            int type = a.optInt("type");
            Shop.Addr at = shop.addr(u, a.optInt("index"));
            if (type == 3) {
                u.addrs.remove(at);
                continue;
            }
            if (type == 1) {
                at = new Shop.Addr();
                at.index = Integer.parseInt(shop.nextId());
                u.addrs.add(at);
                added = at.index;
            } else if (type != 2 || at == null) {
                return Shop.fail(103);
            }
            at.name = a.optString("name");
            at.tel = a.optString("tel");
            at.addr = a.optString("addr");
            at.proId = a.optString("proId");
            at.cityId = a.optString("cityId");
            at.zoneId = a.optString("zoneId");
            at.def = a.optInt("def") == 1 ? 1 : 0;
            if (at.def == 1) {
                for (Shop.Addr other : u.addrs) {
                    other.def = other == at ? 1 : 0;
                }
            }
        }
        if (!u.addrs.isEmpty() && shop.defaultAddr(u).def == 0) {
            u.addrs.get(0).def = 1;
        }
        return Shop.ok().put("index", added);
    }

    /** 5: a top-level array of the user's addresses. */
    private static Object addresses(Shop shop, Req r) throws JSONException {
        Shop.User u = user(shop, r);
        JSONArray out = new JSONArray();
        for (Shop.Addr a : u.addrs) {
            out.put(new JSONObject().put("index", a.index).put("name", a.name).put("tel", a.tel).put("addr", a.addr)
                    .put("proId", a.proId).put("cityId", a.cityId).put("zoneId", a.zoneId).put("def", a.def).put("type", 0));
        }
        return out;
    }

    // ---- cart ----

    /** 31: userid, start, end: the cart lines and totals, with the trade-in hint. */
    private static Object cart(Shop shop, Req r) throws JSONException {
        Shop.User u = user(shop, r);
        int count = 0;
        long value = 0;
        long reds = 0;
        long regular = 0;
        JSONArray list = new JSONArray();
        List<Shop.Line> shown = Catalog.offsets(u.cart, r);
        for (Shop.Line l : u.cart) {
            Shop.Pick k = shop.pick(l.type, l.pid, l.a1, l.a2);
            count += l.sum;
            value += Shop.price(k) * l.sum;
            reds += Shop.red(k) * l.sum;
            regular += Shop.promo(k) ? 0 : Shop.price(k) * l.sum;
            if (shown.contains(l)) {
                list.put(shop.cartProduct(r, k, String.valueOf(l.id), l.sum));
            }
        }
        JSONObject trade = shop.data.getJSONObject("tradein");
        long need = Shop.cents(trade.optDouble("threshold")) - regular;
        String hint = need <= 0 ? "已满" + trade.optInt("threshold") + "元，可到换购专区以优惠价换购"
                : String.format("再购%.2f元即可参加满%d元换购", Shop.yuan(need), trade.optInt("threshold"));
        return Shop.ok().put("toPrdSum", count).put("toPrdValue", Shop.yuan(value)).put("toRedPrice", Shop.yuan(reds))
                .put("promotinfo", hint).put("promotid", trade.getString("tag")).put("list", list);
    }

    /** 34: data = [{id, sum}]: sum 0 removes the line; above the stock it is cut to the stock and refu = 1. Reason 125: over the limit. */
    private static Object editCart(Shop shop, Req r) throws JSONException {
        Shop.User u = user(shop, r);
        List<JSONObject> edits = Shop.list(r.arr("data"));
        for (JSONObject e : edits) {
            Shop.Line l = line(u, e.optInt("id"));
            if (l != null && e.optInt("sum") > Shop.limit(shop.pick(l.type, l.pid, l.a1, l.a2))) {
                return Shop.fail(125).put("cardnum", shop.cardnum(u));
            }
        }
        int refu = 0;
        for (JSONObject e : edits) {
            Shop.Line l = line(u, e.optInt("id"));
            if (l == null) {
                refu = 1;
            } else if (e.optInt("sum") <= 0) {
                u.cart.remove(l);
            } else {
                int stock = Shop.stock(shop.pick(l.type, l.pid, l.a1, l.a2));
                l.sum = Math.min(e.optInt("sum"), Math.max(stock, 1));
                refu |= l.sum != e.optInt("sum") ? 1 : 0;
            }
        }
        return Shop.ok().put("cardnum", shop.cardnum(u)).put("refu", refu);
    }

    private static Shop.Line line(Shop.User u, int id) {
        for (Shop.Line l : u.cart) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    /** 35: data = [{pid, type, sum, attrid1, attrid2}]. Reasons 111 unknown, 110 stock short, 125 over the limit. */
    private static Object addCart(Shop shop, Req r) throws JSONException {
        Shop.User u = user(shop, r);
        List<JSONObject> adds = Shop.list(r.arr("data"));
        List<Shop.Pick> picks = new ArrayList<Shop.Pick>();
        for (JSONObject a : adds) {
            Shop.Pick k = shop.pick(a.optInt("type", 1), a.optString("pid"), a.optString("attrid1"), a.optString("attrid2"));
            if (k == null) {
                return Shop.fail(111).put("cardnum", shop.cardnum(u));
            }
            Shop.Line had = same(u, k);
            int want = a.optInt("sum", 1) + (had == null ? 0 : had.sum);
            if (want > Shop.stock(k)) {
                return Shop.fail(110).put("cardnum", shop.cardnum(u));
            }
            if (want > Shop.limit(k)) {
                return Shop.fail(125).put("cardnum", shop.cardnum(u));
            }
            picks.add(k);
        }
        for (int i = 0; i < adds.size(); i++) {
            Shop.Pick k = picks.get(i);
            Shop.Line l = same(u, k);
            if (l == null) {
                l = new Shop.Line();
                l.id = Integer.parseInt(shop.nextId());
                l.type = k.pkg ? 2 : 1;
                l.pid = k.p.getString("id");
                l.a1 = k.a1;
                l.a2 = k.a2;
                u.cart.add(l);
            }
            l.sum += Math.max(1, adds.get(i).optInt("sum", 1));
        }
        return Shop.ok().put("cardnum", shop.cardnum(u));
    }

    private static Shop.Line same(Shop.User u, Shop.Pick k) throws JSONException {
        for (Shop.Line l : u.cart) {
            if (l.pid.equals(k.p.getString("id")) && l.a1.equals(k.a1) && l.a2.equals(k.a2)) {
                return l;
            }
        }
        return null;
    }

    // ---- confirmation and prices ----

    private static JSONObject confirmation(Shop shop, Req r, Shop.User u, List<Shop.Pick> picks, List<Integer> sums,
            List<String> ids) throws JSONException {
        Shop.Addr a = shop.defaultAddr(u);
        Shop.Quote q = shop.quote(picks, sums, a);
        JSONArray list = new JSONArray();
        for (int i = 0; i < picks.size(); i++) {
            list.put(shop.cartProduct(r, picks.get(i), ids.get(i), sums.get(i)));
        }
        JSONObject out = Shop.ok().put("index", a == null ? -1 : a.index).put("dPrice", Shop.yuan(q.dprice))
                .put("cashprice", Shop.yuan(q.cash)).put("sprice", Shop.yuan(q.sprice)).put("price", Shop.yuan(q.price))
                .put("payred", 0).put("red", Shop.yuan(u.red)).put("list", list);
        if (a != null) {
            out.put("name", a.name).put("tel", a.tel).put("addr", a.addr).put("proId", a.proId).put("cityId", a.cityId)
                    .put("zoneId", a.zoneId);
        }
        return out;
    }

    /** 32: userid: the whole cart with the default address and the totals. */
    private static Object confirmCart(Shop shop, Req r) throws JSONException {
        Shop.User u = user(shop, r);
        List<Shop.Pick> picks = new ArrayList<Shop.Pick>();
        List<Integer> sums = new ArrayList<Integer>();
        List<String> ids = new ArrayList<String>();
        for (Shop.Line l : u.cart) {
            picks.add(shop.pick(l.type, l.pid, l.a1, l.a2));
            sums.add(l.sum);
            ids.add(String.valueOf(l.id));
        }
        return confirmation(shop, r, u, picks, sums, ids);
    }

    /** A buy-now choice, or the failure to answer: 111 unknown, 110 stock short, 125 over the limit. */
    private static Object buyNow(Shop shop, Req r) throws JSONException {
        Shop.Pick k = shop.pick(r.i("type", 1), r.need("pid"), r.s("attrid1"), r.s("attrid2"));
        int sum = Math.max(1, r.i("sum", 1));
        if (k == null) {
            return Shop.fail(111);
        }
        if (sum > Shop.stock(k)) {
            return Shop.fail(110);
        }
        if (sum > Shop.limit(k)) {
            return Shop.fail(125);
        }
        return k;
    }

    /** 64: userid, pid, type, sum, attrid1, attrid2. */
    private static Object confirmBuyNow(Shop shop, Req r) throws JSONException {
        Shop.User u = user(shop, r);
        Object k = buyNow(shop, r);
        if (!(k instanceof Shop.Pick)) {
            return k;
        }
        return confirmation(shop, r, u, Collections.singletonList((Shop.Pick) k),
                Collections.singletonList(Math.max(1, r.i("sum", 1))), Collections.singletonList(""));
    }

    /** 66: userid, index (address), data = [{id, pid, type, attrid1, attrid2, sum}]: prices for that address. */
    private static Object price(Shop shop, Req r) throws JSONException {
        Shop.User u = user(shop, r);
        Shop.Addr a = shop.addr(u, r.i("index"));
        if (a == null) {
            return Shop.fail(106);
        }
        List<Shop.Pick> picks = new ArrayList<Shop.Pick>();
        List<Integer> sums = new ArrayList<Integer>();
        for (JSONObject d : Shop.list(r.arr("data"))) {
            Shop.Pick k = shop.pick(d.optInt("type", 1), d.optString("pid"), d.optString("attrid1"), d.optString("attrid2"));
            if (k == null) {
                return Shop.fail(111);
            }
            picks.add(k);
            sums.add(Math.max(1, d.optInt("sum", 1)));
        }
        Shop.Quote q = shop.quote(picks, sums, a);
        return Shop.ok().put("sprice", Shop.yuan(q.sprice)).put("dprice", Shop.yuan(q.dprice))
                .put("price", Shop.yuan(q.price)).put("cashprice", Shop.yuan(q.cash));
    }

    // ---- orders ----

    /**
     * Makes an order of the picks: checks stock (107), limits (125), trade-in threshold and gone
     * products (124), invoice (126) and cash on delivery; takes the stock.
     */
    private static Object order(Shop shop, Req r, Shop.User u, List<Shop.Pick> picks, List<Integer> sums, boolean cod)
            throws JSONException {
        Shop.Addr a = shop.addr(u, r.i("index"));
        if (a == null || picks.isEmpty()) {
            return Shop.fail(106);
        }
        JSONObject trade = shop.data.getJSONObject("tradein");
        long regular = 0;
        for (int i = 0; i < picks.size(); i++) {
            Shop.Pick k = picks.get(i);
            if (k == null) {
                return Shop.fail(124);
            }
            if (sums.get(i) > Shop.stock(k)) {
                return Shop.fail(107).put("cardnum", shop.cardnum(u));
            }
            if (sums.get(i) > Shop.limit(k)) {
                return Shop.fail(125);
            }
            regular += Shop.promo(k) ? 0 : Shop.price(k) * sums.get(i);
        }
        for (Shop.Pick k : picks) {
            if (shop.tradeIn(k.p.getString("id")) && regular < Shop.cents(trade.optDouble("threshold"))) {
                return Shop.fail(124);
            }
        }
        boolean invoice = r.i("invoice") == 1;
        if (invoice && u.ivid.isEmpty()) {
            return Shop.fail(126);
        }
        Shop.Quote q = shop.quote(picks, sums, a);
        if (cod && q.cash == 0) {
            return Shop.fail(106);
        }
        Shop.Order o = new Shop.Order();
        o.id = LocalDate.now(Shop.ZONE).format(DateTimeFormatter.ofPattern("yyMMdd")) + shop.nextId();
        o.user = u.id;
        o.created = Shop.now();
        o.addr = a;
        o.msg = r.s("msg");
        o.cod = cod;
        o.state = cod ? 2 : 1;
        o.payType = cod ? 10 : 0;
        o.sprice = q.sprice;
        o.dprice = cod ? q.cash : q.dprice;
        o.total = o.sprice + o.dprice;
        if (invoice) {
            o.ivname = name(shop.data.getJSONArray("invoiceTypes"), u.ivid);
            o.ivtitle = u.ivtitle;
            o.ivtype = u.ivtype;
        }
        for (int i = 0; i < picks.size(); i++) {
            Shop.Pick k = picks.get(i);
            Shop.Item it = new Shop.Item();
            it.detailid = shop.nextId();
            it.orderId = o.id;
            it.pick = k;
            it.pid = k.p.getString("id");
            it.type = k.pkg ? 2 : 1;
            it.name = k.p.getString("name");
            it.a1 = k.n1;
            it.a2 = k.n2;
            it.img = k.p.optString("img");
            it.ivtext = k.p.optString("iv");
            it.sum = sums.get(i);
            it.support = k.p.optInt("support");
            it.ispromot = Shop.promo(k) ? 1 : 0;
            it.price = Shop.price(k);
            it.red = Shop.red(k);
            Shop.take(k, it.sum);
            o.items.add(it);
        }
        shop.orders.put(o.id, o);
        return o;
    }

    private static String name(JSONArray pairs, String id) throws JSONException {
        for (int i = 0; i < pairs.length(); i++) {
            if (pairs.getJSONArray(i).getString(0).equals(id)) {
                return pairs.getJSONArray(i).getString(1);
            }
        }
        return "";
    }

    private static JSONObject made(Shop shop, Shop.User u, Shop.Order o) throws JSONException {
        return Shop.ok().put("orderNo", o.id).put("todo", shop.todo(u)).put("red", Shop.yuan(u.red))
                .put("cardnum", shop.cardnum(u));
    }

    /** 38: userid, index, msg, invoice, iscash: orders the whole cart and empties it. */
    private static Object submitCart(Shop shop, Req r) throws JSONException {
        Shop.User u = user(shop, r);
        List<Shop.Pick> picks = new ArrayList<Shop.Pick>();
        List<Integer> sums = new ArrayList<Integer>();
        for (Shop.Line l : u.cart) {
            picks.add(shop.pick(l.type, l.pid, l.a1, l.a2));
            sums.add(l.sum);
        }
        Object o = order(shop, r, u, picks, sums, r.i("iscash") == 1);
        if (!(o instanceof Shop.Order)) {
            return o;
        }
        u.cart.clear();
        return made(shop, u, (Shop.Order) o);
    }

    /** 63: userid, index, msg, pid, type, sum, attrid1, attrid2, invoice, iscash: orders one product. */
    private static Object submitBuyNow(Shop shop, Req r) throws JSONException {
        Shop.User u = user(shop, r);
        Object k = buyNow(shop, r);
        if (!(k instanceof Shop.Pick)) {
            return k;
        }
        Object o = order(shop, r, u, Collections.singletonList((Shop.Pick) k),
                Collections.singletonList(Math.max(1, r.i("sum", 1))), r.i("iscash") == 1);
        return o instanceof Shop.Order ? made(shop, u, (Shop.Order) o) : o;
    }

    private static Shop.Order own(Shop shop, Shop.User u, String id) {
        Shop.Order o = shop.orders.get(id);
        return o != null && o.user.equals(u.id) ? o : null;
    }

    static boolean paid(Shop.Order o) {
        return o.state >= 2 && !o.cod;
    }

    /**
     * 36: userid, orderid, payType (1 UnionPay, 2 Alipay): the gateway's order text, which names
     * the order; status 2 when it is paid already. Paying happens at the gateway, which then calls
     * /paynotify.php.
     */
    private static Object pay(Shop shop, Req r) throws JSONException {
        Shop.User u = user(shop, r);
        Shop.Order o = own(shop, u, r.need("orderid"));
        int type = r.i("payType");
        if (o != null && paid(o)) {
            return new JSONObject().put("status", 2).put("order", "");
        }
        if (o == null || o.state != 1 || o.cod || (type != 1 && type != 2)) {
            return Shop.fail(106);
        }
        o.payType = type;
        JSONObject m = shop.data.getJSONObject("pay");
        String notify = r.base + "/paynotify.php";
        String amount = String.format("%.2f", Shop.yuan(o.total));
        String text = type == 1
                ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"LanchPay.Req\" version=\"1.0.0\">"
                        + "<merchantName>TY商城</merchantName><merchantId>" + m.getString("merchant") + "</merchantId>"
                        + "<merchantOrderId>" + o.id + "</merchantOrderId><merchantOrderTime>"
                        + LocalDateTime.now(Shop.ZONE).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                        + "</merchantOrderTime><merchantOrderAmt>" + o.total + "</merchantOrderAmt><backEndUrl>" + notify
                        + "</backEndUrl></upomp>"
                : "partner=\"" + m.getString("partner") + "\"&seller=\"" + m.getString("seller") + "\"&out_trade_no=\""
                        + o.id + "\"&subject=\"TY商城订单" + o.id + "\"&body=\"" + o.items.get(0).name + "\"&total_fee=\""
                        + amount + "\"&notify_url=\"" + notify + "\"";
        return Shop.ok().put("order", text);
    }

    /** 37: orderid: state 1 once the gateway has notified the payment, with the owner's to-do count. */
    private static Object payCheck(Shop shop, Req r) throws JSONException {
        Shop.Order o = shop.orders.get(r.need("orderid"));
        if (o == null) {
            return Shop.fail(106).put("state", 0);
        }
        return Shop.ok().put("state", paid(o) ? 1 : 0).put("todo", shop.todo(shop.users.get(o.user)));
    }

    /** 33: userid, state (4 = any), type (1 = the last month months, 0 = before), month. */
    private static Object history(Shop shop, Req r) throws JSONException {
        Shop.User u = user(shop, r);
        String since = LocalDate.now(Shop.ZONE).minusMonths(r.i("month", 3)).toString();
        int state = r.i("state", 4);
        List<Shop.Order> found = new ArrayList<Shop.Order>();
        for (Shop.Order o : shop.orders.values()) {
            boolean recent = o.created.compareTo(since) >= 0;
            if (o.user.equals(u.id) && (state == 4 || o.state == state) && recent == (r.i("type") == 1)) {
                found.add(0, o);
            }
        }
        JSONArray list = new JSONArray();
        for (Shop.Order o : found) {
            StringBuilder info = new StringBuilder();
            int sum = 0;
            for (Shop.Item it : o.items) {
                info.append(info.length() > 0 ? "，" : "").append(it.name);
                sum += it.sum;
            }
            list.put(new JSONObject().put("id", o.id).put("date", o.created).put("info", info.toString()).put("sum", sum)
                    .put("toprice", Shop.yuan(o.total)));
        }
        return new JSONObject().put("sum", found.size()).put("list", list);
    }

    /**
     * 39: userid, id: the order with its lines; a line's state is the return (2) or exchange (1)
     * applied for, its support what may still be applied for.
     */
    private static Object detail(Shop shop, Req r) throws JSONException {
        Shop.User u = user(shop, r);
        Shop.Order o = own(shop, u, r.need("id"));
        if (o == null) {
            return Shop.fail(106);
        }
        JSONArray list = new JSONArray();
        for (Shop.Item it : o.items) {
            Shop.Ret ret = shop.returns.get(it.detailid);
            boolean canApply = o.state >= 2 && (ret == null || ret.state == 3);
            list.put(new JSONObject().put("pid", it.pid).put("id", it.detailid).put("detailid", it.detailid)
                    .put("name", it.name).put("price", Shop.yuan(it.price)).put("red", Shop.yuan(it.red))
                    .put("type", it.type).put("ispromot", it.ispromot).put("attr1", it.a1).put("attr2", it.a2)
                    .put("sum", it.sum).put("ivtext", it.ivtext).put("support", canApply ? it.support : 0)
                    .put("state", it.back).put("path", r.img(it.img)));
        }
        Shop.Addr a = o.addr;
        return Shop.ok().put("id", o.id).put("date", o.created).put("sendcode", o.sendcode).put("logcp", o.logcp)
                .put("name", a.name).put("area", shop.area(a)).put("addr", a.addr).put("tel", a.tel).put("state", o.state)
                .put("toprice", Shop.yuan(o.total)).put("payType", o.payType).put("otime", o.created)
                .put("ivname", o.ivname).put("ivtitle", o.ivtitle).put("ivtype", o.ivtype).put("msg", o.msg).put("list", list);
    }

    /** 62: userid, orderId: closes an unpaid order, putting back its stock. */
    private static Object close(Shop shop, Req r) throws JSONException {
        Shop.User u = user(shop, r);
        Shop.Order o = own(shop, u, r.need("orderId"));
        if (o == null || o.state != 1) {
            return Shop.fail(106);
        }
        o.state = 0;
        for (Shop.Item it : o.items) {
            Shop.take(it.pick, -it.sum);
        }
        return Shop.ok();
    }

    // ---- invoices ----

    /** 74: userid, ivtype (0 personal, 1 unit), ivtitle, ivid. Reason 126: unknown kind or a unit without a title. */
    private static Object saveInvoice(Shop shop, Req r) throws JSONException {
        Shop.User u = user(shop, r);
        String ivid = r.s("ivid");
        if (name(shop.data.getJSONArray("invoiceTypes"), ivid).isEmpty() || r.i("ivtype") == 1 && r.s("ivtitle").isEmpty()) {
            return Shop.fail(126);
        }
        u.ivid = ivid;
        u.ivtype = r.i("ivtype");
        u.ivtitle = r.s("ivtitle").isEmpty() ? "个人" : r.s("ivtitle");
        return Shop.ok();
    }

    /** 75: userid: the saved invoice and the kinds on offer. */
    private static Object invoice(Shop shop, Req r) throws JSONException {
        Shop.User u = user(shop, r);
        JSONArray list = new JSONArray();
        JSONArray kinds = shop.data.getJSONArray("invoiceTypes");
        for (int i = 0; i < kinds.length(); i++) {
            list.put(new JSONObject().put("ivid", kinds.getJSONArray(i).getString(0))
                    .put("ivname", kinds.getJSONArray(i).getString(1)));
        }
        return Shop.ok().put("curivid", u.ivid).put("ivtype", u.ivtype).put("ivtitle", u.ivtitle).put("list", list);
    }
}
