/*
 * Tests PaymentActivity on a real order. Before each test it posts a login, an address and a quick
 * order straight to the AppHost server over HTTP, then launches PaymentActivity with the order and
 * user ids. choose picks a pay type in the selection dialog. The UnionPay case reads the Intent
 * sent outside the app and then imitates the user's return with a pause and a resume. The Alipay
 * cases let AlipayApp.setPaidForTest decide the outcome, and tearDown resets that flag so a paid
 * test cannot leak into the next.
 */
package com.weldarix.tymarket.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.alipay.android.app.AlipayApp;
import com.weldarix.tymarket.AppHost;
import com.weldarix.tymarket.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * PaymentActivity on an order submitted to the stand-in shop: 36 hands the pay order to UnionPay or
 * Alipay, whose stand-ins answer unpaid unless the test says paid; 37 then confirms the payment.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class PaymentActivityTest {
    private String userId;
    private String orderId;
    private Activity payment;

    @Before
    public void submitOrderAndOpenPayment() throws Exception {
        AppHost.boot();
        // The login's userid is needed by every later post and by the payment Intent.
        userId = post("/login.php", "account=13800000000&password=123456").getString("userid");
        String address = "[{\"type\":1,\"name\":\"张三\",\"tel\":\"13800000000\",\"addr\":\"天河路100号\","
                + "\"proId\":\"0103\",\"cityId\":\"010301\",\"zoneId\":\"01030101\",\"def\":1}]";
        // The address travels URL-encoded as a JSON array; the server answers with its index,
        // which the order then refers to.
        int index = post("/addresssave.php", "userid=" + userId + "&data=" + URLEncoder.encode(address, "UTF-8"))
                .getInt("index");
        // A quick order for one p01 with its two attributes and no invoice; orderNo is the id the
        // payment screen works on.
        orderId = post("/quickaddorder.php", "userid=" + userId + "&index=" + index
                + "&pid=p01&type=1&sum=1&attrid1=a1&attrid2=b1&invoice=0").getString("orderNo");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_ORDER_ID, orderId);
        intent.putExtra(PaymentActivity.EXTRA_USER_ID, userId);
        // The price goes in as a float extra.
        intent.putExtra(PaymentActivity.EXTRA_ORDER_PRICE, 1199f);
        intent.putExtra(PaymentActivity.EXTRA_IS_ORDER_ENTER, true);
        payment = AppHost.launch(intent);
    }

    @After
    public void tearDown() {
        AlipayApp.setPaidForTest(false);
        AppHost.shutDown();
    }

    @Test
    public void unionPayNotPaidShowsThePayFailedDialog() {
        choose(R.id.type_union);
        // UnionPay is handed off outside the app, so its Intent appears among the outside intents,
        // not as a started activity.
        assertTrue(AppHost.waitFor(() -> !AppHost.outsideIntents().isEmpty(), 10_000));
        Intent payScreen = AppHost.outsideIntents().get(0);
        assertEquals("tianyumall_303310048990001_2_0", payScreen.getAction());
        // The order id travels inside the xml extra.
        assertTrue(payScreen.getStringExtra("xml").contains("<merchantOrderId>" + orderId + "</merchantOrderId>"));

        // The user comes back from UnionPay's pay screen.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(payment);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(payment);
        assertPayFailedDialog();
    }

    @Test
    public void alipayNotPaidShowsThePayFailedDialog() {
        choose(R.id.type_ali);
        assertPayFailedDialog();
    }

    @Test
    public void paidOrderIsConfirmedByTheServer() {
        AlipayApp.setPaidForTest(true);
        choose(R.id.type_ali);
        AlertDialog done = waitForDialog(R.string.pay_success);
        assertEquals(payment.getString(R.string.message_pay_success), shadowOf(done).getMessage().toString());
        // A confirmed payment also sets RESULT_OK for whoever started the payment screen.
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
    }

    /** Picks the pay type in the choice dialog and confirms it. */
    private void choose(int typeRow) {
        // Waits for the choice dialog; clicking the row only selects the type, and the negative
        // button confirms it.
        AlertDialog dialog = waitForDialog(R.string.payment_select);
        dialog.findViewById(typeRow).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    private void assertPayFailedDialog() {
        AlertDialog failed = waitForDialog(R.string.pay_failed);
        assertEquals(payment.getString(R.string.view_order),
                failed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(payment.getString(R.string.repay),
                failed.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    private AlertDialog waitForDialog(int title) {
        String text = payment.getString(title);
        // The result of the wait is not checked here; the assertEquals below reports the title
        // actually shown if the wait ran out.
        AppHost.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && text.equals(String.valueOf(shadowOf(d).getTitle()));
        }, 10_000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text, String.valueOf(shadowOf(dialog).getTitle()));
        return dialog;
    }

    /**
     * setDoOutput turns the request into a POST with the form as its body, and the output stream
     * is closed before the answer is read. The whole answer is read as UTF-8 JSON, and any status
     * other than 0 fails with the full answer as the message.
     */
    private static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:"
                + AppHost.server().httpPort() + path).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            in.transferTo(body);
        }
        JSONObject answer = new JSONObject(body.toString("UTF-8"));
        assertEquals(answer.toString(), 0, answer.getInt("status"));
        return answer;
    }
}
