/*
 * Creates two paid orders directly through the server's HTTP endpoints, then logs in through the
 * app and comments on each bought product from the personal centre. call sends a form-encoded POST
 * to the local HTTP port; post also parses the reply as JSON and requires status 0. After both
 * comments and a pause, the centre must list neither product.
 */
package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.ui.ShopSteps.back;
import static com.weldarix.tymarket.ui.ShopSteps.home;
import static com.weldarix.tymarket.ui.ShopSteps.on;
import static com.weldarix.tymarket.ui.ShopSteps.see;
import static com.weldarix.tymarket.ui.ShopSteps.tap;
import static com.weldarix.tymarket.ui.ShopSteps.toast;
import static com.weldarix.tymarket.ui.ShopSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.weldarix.tymarket.AppHost;
import com.weldarix.tymarket.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Commenting on bought products: each paid purchase waits in the personal centre until commented on;
 * an empty comment is not sent.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class CommentActivityTest {
    @After
    public void after() {
        AppHost.shutDown();
    }

    @Test
    public void eachBoughtProductTakesOneComment() throws Exception {
        home();
        // Two paid orders, placed and paid outside the app (the pay gateway's notify is the test's call).
        String user = post("/login.php", "account=13800000000&password=123456").getString("userid");
        String address = "[{\"type\":1,\"name\":\"张三\",\"tel\":\"13800000000\",\"addr\":\"天河路100号\","
                + "\"proId\":\"0103\",\"cityId\":\"010301\",\"zoneId\":\"01030101\",\"def\":1}]";
        // Orders refer to the saved address by the index that this reply returns.
        int index = post("/addresssave.php", "userid=" + user + "&data=" + URLEncoder.encode(address, "UTF-8")).getInt("index");
        // Each form supplies the product part of a quick order, one with two attribute ids and one
        // with none. Each order number is then marked paid through the notify path.
        for (String buy : new String[] {"pid=p01&attrid1=a1&attrid2=b1", "pid=p07"}) {
            String order = post("/quickaddorder.php", "userid=" + user + "&index=" + index + "&type=1&sum=1&invoice=0&" + buy)
                    .getString("orderNo");
            call("/paynotify.php", "orderid=" + order);
        }

        tap(R.id.header_name);
        on(LoginActivity.class);
        type(R.id.user, "13800000000");
        type(R.id.password, "123456");
        tap(R.id.login);
        // Confirming the login success dialog brings the home screen back.
        Screens.press(Screens.dialogTitled(AppHost.current().getString(R.string.loginsucceed)), DialogInterface.BUTTON_NEUTRAL);
        on(MarketUI.class);

        for (String product : new String[] {"天翼智能手机 A1", "静音无线鼠标"}) {
            tap(R.id.header_name);
            on(PersonInformationCenterActivity.class);
            tap(product);
            CommentActivity comment = on(CommentActivity.class);
            // The comment screen must show the tapped product's name.
            assertEquals(product, see(product).getText().toString());

            // The first tap is made with no text and must only raise a toast, leaving the screen
            // open for the real comment.
            tap(R.id.comment_successful);
            toast("请输入评论内容");

            type(R.id.et_comment, "很好用，推荐购买。");
            tap(R.id.comment_successful);
            toast("评论提交成功");
            // A successful comment closes the screen; back then steps out once more so the loop
            // can reopen the centre from the header.
            assertTrue(AppHost.waitFor(() -> AppHost.current() != comment, 10000));
            back();
        }
        tap(R.id.header_name);
        on(PersonInformationCenterActivity.class);
        // Gives the centre time to reload its list, so the absence check does not run before the
        // data arrives.
        AppHost.settle(2000);
        assertTrue(ShopSteps.find("静音无线鼠标") == null && ShopSteps.find("天翼智能手机 A1") == null);
    }

    private static JSONObject post(String path, String form) throws Exception {
        JSONObject answer = new JSONObject(call(path, form));
        assertEquals(answer.toString(), 0, answer.getInt("status"));
        return answer;
    }

    private static String call(String path, String form) throws Exception {
        // The form string is sent as it is, so callers URL-encode values themselves, as the
        // address JSON is. The reply body is returned unparsed.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.server().httpPort() + path)
                .openConnection();
        // Setting doOutput makes HttpURLConnection send a POST with this body.
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
