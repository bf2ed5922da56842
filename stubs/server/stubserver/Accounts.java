/*
 * Part of the stand-in for the shop's backend that can't be had: accounts (protocols 1, 2, 3, 6,
 * 7, 8, 9, 61, 100, 101, 102).
 */
package stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Accounts {
    private static final long CODE_LIFE = 30 * 60 * 1000L;

    private Accounts() {
    }

    static void register(Shop shop, Map<String, ShopServer.Handler> routes) {
        routes.put("/userinfo.php", r -> userInfo(shop, r));
        routes.put("/reg.php", r -> register(shop, r));
        routes.put("/face.php", r -> face(shop, r));
        routes.put("/login.php", r -> login(shop, r));
        routes.put("/accountinfo.php", r -> detail(shop, r));
        routes.put("/editinfo.php", r -> edit(shop, r));
        routes.put("/getpwd.php", r -> fetchPassword(shop, r));
        routes.put("/pwdedit.php", r -> changePassword(shop, r));
        routes.put("/verify.php", r -> sendKey(shop, r));
        routes.put("/checkverify.php", r -> checkKey(shop, r));
        routes.put("/checkemail.php", r -> checkMail(shop, r));
    }

    /** 1: {path, name, red, sum (cart count), todo}. */
    private static Object userInfo(Shop shop, Req r) throws JSONException {
        r.need("userid");
        Shop.User u = shop.user(r);
        if (u == null) {
            return Shop.fail(119);
        }
        return new JSONObject().put("path", shop.avatar(r, u)).put("name", u.name).put("red", Shop.yuan(u.red))
                .put("sum", shop.cardnum(u)).put("todo", shop.todo(u));
    }

    /** 2: name, password, id (avatar), tel, mail. Reasons 100 name, 101 tel, 102 mail taken. */
    private static Object register(Shop shop, Req r) throws JSONException {
        String name = r.need("name");
        String pwd = r.need("password");
        String tel = r.s("tel");
        String mail = r.s("mail");
        if (shop.userByName(name) != null) {
            return Shop.fail(100);
        }
        if (shop.userByTel(tel) != null) {
            return Shop.fail(101);
        }
        if (shop.userByMail(mail) != null) {
            return Shop.fail(102);
        }
        Shop.User u = shop.newUser(name, pwd, tel, mail, r.s("id").isEmpty() ? "1" : r.s("id"));
        return Shop.ok().put("userid", u.id).put("red", Shop.yuan(u.red)).put("todo", shop.todo(u)).put("name", u.name);
    }

    /** 3: multipart userid + photo; the picture becomes the avatar. */
    private static Object face(Shop shop, Req r) throws JSONException {
        Shop.User u = shop.user(r);
        byte[] photo = r.file("photo");
        if (u == null || photo == null || photo.length == 0) {
            return Shop.fail(103);
        }
        u.photo = store(shop, "face" + u.id, photo);
        u.avatar = "-1";
        return Shop.ok().put("path", shop.avatar(r, u));
    }

    static String store(Shop shop, String prefix, byte[] picture) {
        boolean png = picture.length > 3 && picture[1] == 'P' && picture[2] == 'N' && picture[3] == 'G';
        String name = prefix + "-" + shop.nextId() + (png ? ".png" : ".jpg");
        shop.uploads.put(name, picture);
        return name;
    }

    /** 6: account (phone or mail), password. Reasons 104, 105, 1040 frozen, 1041 phone not activated. */
    private static Object login(Shop shop, Req r) throws JSONException {
        String account = r.need("account");
        String pwd = r.s("password");
        Shop.User byTel = shop.userByTel(account);
        Shop.User u = byTel != null ? byTel : shop.userByMail(account);
        if (u == null) {
            return Shop.fail(104);
        }
        if (!u.pwd.equals(pwd)) {
            return Shop.fail(105);
        }
        if (u.frozen) {
            return Shop.fail(1040);
        }
        if (byTel != null && !u.telAct) {
            return Shop.fail(1041);
        }
        return Shop.ok().put("userid", u.id).put("red", Shop.yuan(u.red)).put("cardnum", shop.cardnum(u))
                .put("todo", shop.todo(u)).put("name", u.name).put("path", shop.avatar(r, u));
    }

    /**
     * 7: the account's details, worked out from its orders and comments: order count, points (one
     * per yuan paid), activation states, orders to pay and purchases to comment on.
     */
    private static Object detail(Shop shop, Req r) throws JSONException {
        r.need("userid");
        Shop.User u = shop.user(r);
        if (u == null) {
            return Shop.fail(119);
        }
        int his = 0;
        long spent = 0;
        for (Shop.Order o : shop.orders.values()) {
            if (o.user.equals(u.id) && o.state != 0) {
                his++;
                spent += Orders.paid(o) ? o.total : 0;
            }
        }
        JSONArray pay = new JSONArray();
        for (Shop.Order o : shop.unpaid(u)) {
            StringBuilder info = new StringBuilder();
            int sum = 0;
            for (Shop.Item it : o.items) {
                info.append(info.length() > 0 ? "，" : "").append(it.name);
                sum += it.sum;
            }
            pay.put(new JSONObject().put("id", o.id).put("date", o.created).put("info", info.toString()).put("sum", sum)
                    .put("toprice", Shop.yuan(o.total)));
        }
        JSONArray chat = new JSONArray();
        for (Shop.Item it : shop.toComment(u)) {
            chat.put(new JSONObject().put("orderId", it.orderId).put("pid", it.pid).put("type", it.type).put("name", it.name));
        }
        JSONArray act = new JSONArray().put(new JSONObject().put("acctype", 0).put("actstatus", u.telAct ? 1 : 0))
                .put(new JSONObject().put("acctype", 1).put("actstatus", u.mailAct ? 1 : 0));
        return Shop.ok().put("mail", u.mail).put("tel", u.tel).put("red", Shop.yuan(u.red)).put("hisNum", his)
                .put("todo", shop.todo(u)).put("upoint", spent / 100).put("actlist", act).put("payOrder", pay)
                .put("chatOrder", chat);
    }

    /** 8: userid, name, id (avatar), tel, mail. A changed phone or mail has to be activated again. */
    private static Object edit(Shop shop, Req r) throws JSONException {
        r.need("userid");
        Shop.User u = shop.user(r);
        if (u == null) {
            return Shop.fail(119);
        }
        String name = r.s("name").isEmpty() ? u.name : r.s("name");
        String tel = r.s("tel");
        String mail = r.s("mail");
        Shop.User other = shop.userByName(name);
        if (other != null && other != u) {
            return Shop.fail(100);
        }
        other = shop.userByTel(tel);
        if (other != null && other != u) {
            return Shop.fail(101);
        }
        other = shop.userByMail(mail);
        if (other != null && other != u) {
            return Shop.fail(102);
        }
        u.telAct &= tel.equals(u.tel);
        u.mailAct &= mail.equalsIgnoreCase(u.mail);
        u.name = name;
        u.tel = tel;
        u.mail = mail;
        if (!r.s("id").isEmpty() && !r.s("id").equals("-1")) {
            u.avatar = r.s("id");
            u.photo = null;
        }
        return Shop.ok().put("userid", u.id);
    }

    /**
     * 9: way (1 phone, 2 mail), data, name. A new password goes to the user's activated phone or
     * mailbox. Reasons 119 no such user, 1190 not activated.
     */
    private static Object fetchPassword(Shop shop, Req r) throws JSONException {
        int way = r.i("way");
        String to = r.need("data");
        Shop.User u = shop.userByName(r.need("name"));
        if (u == null || !(way == 1 ? to.equals(u.tel) : to.equalsIgnoreCase(u.mail))) {
            return Shop.fail(119);
        }
        if (!(way == 1 ? u.telAct : u.mailAct)) {
            return Shop.fail(1190);
        }
        u.pwd = shop.code();
        shop.send(to, "【TY商城】" + u.name + "，您的新密码是 " + u.pwd + "，请登录后及时修改。");
        return Shop.ok();
    }

    /** 100: userid, oldpwd, newpwd. Reasons 109 old password wrong, 108 unchanged. */
    private static Object changePassword(Shop shop, Req r) throws JSONException {
        r.need("userid");
        Shop.User u = shop.user(r);
        String pwd = r.need("newpwd");
        if (u == null) {
            return Shop.fail(119);
        }
        if (!u.pwd.equals(r.s("oldpwd"))) {
            return Shop.fail(109);
        }
        if (u.pwd.equals(pwd)) {
            return Shop.fail(108);
        }
        u.pwd = pwd;
        return Shop.ok().put("userid", u.id);
    }

    /**
     * 101: userid, acctype (1 mail, any other phone, as ActiveCodeActivity sends it): sends an activation
     * code; the mail carries it in a link to 102, which activates the mailbox when opened. Reasons 112-119.
     */
    private static Object sendKey(Shop shop, Req r) throws JSONException {
        r.need("userid");
        Shop.User u = shop.user(r);
        int type = r.i("acctype");
        if (u == null) {
            return Shop.fail(119);
        }
        boolean phone = type != 1;
        String to = phone ? u.tel : u.mail;
        if (to == null || to.isEmpty()) {
            return Shop.fail(phone ? 113 : 116);
        }
        if (phone ? u.telAct : u.mailAct) {
            return Shop.fail(phone ? 112 : 115);
        }
        if (activatedByOther(shop, u, phone, to)) {
            return Shop.fail(phone ? 114 : 117);
        }
        String code = shop.code();
        u.codes.put(type, new String[] {code, String.valueOf(System.currentTimeMillis() + CODE_LIFE)});
        shop.send(to, phone ? "【TY商城】您的激活码是 " + code + "，30分钟内有效。" : "【TY商城】请在30分钟内打开以下链接激活您的邮箱："
                + r.base + "/checkverify.php?userid=" + u.id + "&acctype=1&actcode=" + code);
        return Shop.ok();
    }

    /** 102: userid, acctype, actcode. Reasons 120 wrong code, 121 expired, 122/123 taken meanwhile. */
    private static Object checkKey(Shop shop, Req r) throws JSONException {
        r.need("userid");
        Shop.User u = shop.user(r);
        int type = r.i("acctype");
        if (u == null) {
            return Shop.fail(119);
        }
        String[] sent = u.codes.get(type);
        if (sent == null || !sent[0].equals(r.s("actcode"))) {
            return Shop.fail(120);
        }
        if (System.currentTimeMillis() > Long.parseLong(sent[1])) {
            return Shop.fail(121);
        }
        boolean phone = type != 1;
        if (activatedByOther(shop, u, phone, phone ? u.tel : u.mail)) {
            return Shop.fail(phone ? 122 : 123);
        }
        u.codes.remove(type);
        if (phone) {
            u.telAct = true;
        } else {
            u.mailAct = true;
        }
        return Shop.ok();
    }

    private static boolean activatedByOther(Shop shop, Shop.User u, boolean phone, String to) {
        for (Shop.User o : shop.users.values()) {
            if (o != u && (phone ? o.telAct && to.equals(o.tel) : o.mailAct && to.equalsIgnoreCase(o.mail))) {
                return true;
            }
        }
        return false;
    }

    /** 61: userid: whether the mailbox is activated (1190 when not). */
    private static Object checkMail(Shop shop, Req r) throws JSONException {
        r.need("userid");
        Shop.User u = shop.user(r);
        if (u == null) {
            return Shop.fail(119);
        }
        return u.mailAct ? Shop.ok() : Shop.fail(1190);
    }
}
