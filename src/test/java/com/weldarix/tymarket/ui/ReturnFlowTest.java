/*
 * Follows a whole return for one bought phone. It first prepares a paid order straight through the
 * local server's HTTP endpoints, then launches the return form with the order line's extras. The
 * camera is faked by writing a red PNG where the capture intent asked and delivering an OK result.
 * After the upload and submission, it opens the return details and follows the next-step button to
 * the courier form. Once the waybill is confirmed, the details must show the courier and number
 * instead of the next step. The helpers post forms and read JSON, wait for screens, rows and
 * dialogs, and read texts.
 */
package com.weldarix.tymarket.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldarix.tymarket.AppHost;
import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** A return: the application with a photo, its progress, then the waybill of the goods sent back. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class ReturnFlowTest {

    @After
    public void after() {
        AppHost.shutDown();
    }

    @Test
    public void aReturnIsAppliedForFollowedAndGivenItsWaybill() throws Exception {
        AppHost.boot();
        // The order is bought and paid over HTTP, so the screens start at the return form.
        String detailid = paidOrderLine();

        Intent apply = details(detailid);
        apply.setClass(RuntimeEnvironment.getApplication(), ReturnsApplyActivity.class);
        // One item of the line is returned; with from_which set to product_return, the form's
        // title must read 退货申请.
        apply.putExtra("product_num", 1);
        apply.putExtra("from_which", "product_return");
        Activity form = AppHost.launch(apply);
        assertEquals("退货申请", text(form, R.id.top_text));

        // The camera (another app) writes the photo where the form asked, then answers OK.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        // The scanner provider is registered under MediaStore.AUTHORITY first because starting the
        // capture intent queries it. Menu item 1 starts the capture, and settle gives the intent
        // time to go out.
        form.onContextItemSelected(new RoboMenuItem(1));
        AppHost.settle(100);
        // The last intent the app sent outside itself is the capture request.
        Intent camera = AppHost.outsideIntents().get(AppHost.outsideIntents().size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT holds a file URI, so its path is where the photo must be written.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // The folder may not exist yet in the test's file system, so it is created before writing.
        photo.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with no data, as a camera answers when it wrote to EXTRA_OUTPUT; the form must
        // then find the photo at the path it gave.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        View evidence = form.findViewById(R.id.apply_evidence_01);
        // The evidence view turning visible is taken as the end of the upload, polled for up to 10
        // seconds; its label must then show the photo's file name.
        assertTrue("the photo was not uploaded", AppHost.waitFor(() -> evidence.getVisibility() == View.VISIBLE, 10_000));
        assertEquals(photo.getName(), text(form, R.id.evidence_pic_01));

        ((EditText) form.findViewById(R.id.apply_edit_msg)).setText("屏幕有划痕");
        form.findViewById(R.id.apply_complete).performClick();
        // Completing moves the same activity to its confirm step with a new title; no other screen
        // opens.
        assertEquals("退货申请确认", text(form, R.id.top_text));
        form.findViewById(R.id.apply_confirm).performClick();
        // The positive button of the success dialog closes the form with RESULT_OK, checked next.
        answer("提交成功", DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.waitFor(form::isFinishing, 2_000));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // The seller passed it (a photo was given): the details offer the next step.
        Intent progress = details(detailid);
        progress.setClass(RuntimeEnvironment.getApplication(), ChangeOrReturnProductDetails.class);
        // The details list fills in later, so waitForRow waits for its single row before reading
        // it.
        View row = waitForRow(AppHost.launch(progress));
        assertEquals("申请退货商品", text(row, R.id.apply_product_title));
        // The message sits in a view nested inside the row, so its text is read from the my_mesage
        // child.
        assertEquals("屏幕有划痕", text(row.findViewById(R.id.my_mesage), R.id.tv_message));
        assertEquals(View.VISIBLE, row.findViewById(R.id.next_step).getVisibility());
        row.findViewById(R.id.btn_next_step).performClick();

        Activity express = waitForScreen(ChangeOrReturnExpressInfo.class);
        assertEquals("退货物流信息", text(express, R.id.top_text));
        assertEquals("TY商城售后部", text(express, R.id.tv_consignee));
        Spinner couriers = (Spinner) express.findViewById(R.id.sp_express_select);
        // The courier list arrives from the server; 4 entries are the prompt entry plus three
        // couriers.
        assertTrue("no couriers", AppHost.waitFor(() -> couriers.getCount() == 4, 10_000));
        ((EditText) express.findViewById(R.id.et_post_code)).setText("SF1234567890");
        // The first entry only asks for a courier: it is not one.
        express.findViewById(R.id.btn_ok).performClick();
        // With the prompt entry still selected, the tap must leave the user on this screen; 300 ms
        // is allowed for any screen change to show.
        AppHost.settle(300);
        assertEquals(express, AppHost.current());
        // Position 1 is the first real courier, shown on the next screen as 顺丰速运.
        couriers.setSelection(1);
        express.findViewById(R.id.btn_ok).performClick();

        Activity confirm = waitForScreen(ExpressDetails.class);
        assertEquals("快递公司：顺丰速运", text(confirm, R.id.tv_express));
        assertEquals("物流单号：SF1234567890", text(confirm, R.id.tv_express_code));
        confirm.findViewById(R.id.btn_ok).performClick();
        // Here the negative button of the success dialog is pressed, and the details screen must
        // come up again.
        answer("提交成功", DialogInterface.BUTTON_NEGATIVE);

        // Sent back: the details now show the waybill instead of the next step.
        View sent = waitForRow(waitForScreen(ChangeOrReturnProductDetails.class));
        assertEquals(View.VISIBLE, sent.findViewById(R.id.express_information).getVisibility());
        assertEquals(View.GONE, sent.findViewById(R.id.next_step).getVisibility());
        assertEquals("顺丰速运", text(sent, R.id.tv_company_name));
        assertEquals("SF1234567890", text(sent, R.id.tv_express_num));
    }

    /** Android's media scanner, asked about the camera's file by Android 15's startActivity: it answers the file itself. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Returns the path given in arg as a file URI under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Logs the demo user in (server and app), and buys and pays one return-only phone: its order line id. */
    private static String paidOrderLine() throws Exception {
        // Logs in on the server with the demo account and hands its user id to the app's
        // OperationsManager, so the screens below act for that user.
        String user = post("/login.php", "account", "13800000000", "password", "123456").getString("userid");
        OperationsManager.getInstance().setUserId(user);
        // One default address (def 1) as the JSON array the save endpoint takes; its reply's index
        // places the order.
        String address = "[{\"type\":1,\"name\":\"演示用户\",\"tel\":\"13800000000\",\"addr\":\"东长安街1号\","
                + "\"proId\":\"0101\",\"cityId\":\"010101\",\"zoneId\":\"\",\"def\":1}]";
        int index = post("/addresssave.php", "userid", user, "data", address).getInt("index");
        // Quick order of one (sum 1) of product p03 with type 1, to the saved address.
        String order = post("/quickaddorder.php", "userid", user, "index", String.valueOf(index), "pid", "p03",
                "type", "1", "sum", "1").getString("orderNo");
        // With a null body, fetch sends a GET; the payment notice marks the order paid.
        fetch("/paynotify.php?orderid=" + order, null);
        // The order has one line, and its detailid identifies it to every return screen.
        return post("/orderdetails.php", "userid", user, "id", order).getJSONArray("list").getJSONObject(0)
                .getString("detailid");
    }

    /**
     * Extras shared by the return form and the details screen; the name and price match the ￥299
     * product the order line holds.
     */
    private static Intent details(String detailid) {
        Intent intent = new Intent();
        intent.putExtra("detailid", detailid);
        intent.putExtra("product_name", "大字大声老人手机 L1");
        intent.putExtra("product_price", 299.0);
        return intent;
    }

    /**
     * form alternates names and values; values are URL-encoded as UTF-8 and pairs are joined with
     * &. For example, ("a","1","b","x y") gives a=1&b=x+y. An odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static JSONObject post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        return new JSONObject(fetch(path, body.toString()));
    }

    /**
     * A body turns the request into a POST through setDoOutput. A reply of 400 or above makes
     * getInputStream throw, so a failing server call fails the test.
     */
    private static String fetch(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.server().httpPort() + path)
                .openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(out);
        }
        return out.toString("UTF-8");
    }

    /** Waits for the app's answer dialog (not its progress tip), checks its title and presses the button. */
    private static void answer(String title, int button) {
        // A progress dialog shows while the request runs, so the latest dialog is polled until it
        // is something else; the cast then expects an AlertDialog.
        assertTrue("no answer from the server", AppHost.waitFor(
                () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog), 10_000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        dialog.getButton(button).performClick();
    }

    /**
     * Polls the current activity for up to 10 seconds and returns it once it is of the given
     * class.
     */
    private static Activity waitForScreen(Class<? extends Activity> screen) {
        assertTrue("never reached " + screen.getSimpleName(), AppHost.waitFor(() -> screen.isInstance(AppHost.current()), 10_000));
        return AppHost.current();
    }

    private static View waitForRow(Activity details) {
        ListView list = (ListView) details.findViewById(R.id.list);
        // Exactly one row is expected for the single returned line; getView with no recycled view
        // builds it fresh for reading.
        assertTrue("no details", AppHost.waitFor(() -> list.getAdapter().getCount() == 1, 10_000));
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Reads a TextView's text on an activity; the View overload below does the same inside a row
     * that is not on screen.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
