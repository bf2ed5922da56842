/*
 * Boots the full app through AppHost and checks four background jobs from the outside: the push
 * setting's trip to the push server and the messages that come back, the polling alarm, the home
 * screen widget, and the update check with its download. Each test boots afresh, and the After
 * hook shuts the host down. Conditions are awaited with AppHost.waitFor and a time limit. Results
 * are read from Robolectric's shadows of the notification, alarm and widget managers and of the
 * latest dialog. Expected values come from stubs/data/shop.json.
 */
package com.weldarix.tymarket.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldarix.tymarket.AppHost;
import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.DataBaseManager;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.db.UpdateModel;
import com.weldarix.tymarket.ui.SettingActivity;
import com.weldarix.tymarket.ui.TyMarkeSplashAct;
import com.weldarix.tymarket.util.FileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

/** The background jobs against the stand-in server: push socket, polling, widget and self-update. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class BackgroundJobsTest {

    @After
    public void after() {
        AppHost.shutDown();
    }

    @Test
    public void pushSettingReachesThePushServerWhichThenPushesMessages() {
        Application app = AppHost.boot();
        OperationsManager om = OperationsManager.getInstance();
        om.setIMAlarms("24"); // no polling slot, so every notification here comes over the socket
        om.setReceivePush(1);
        om.setReceivePushSyn(true);

        Activity settings = AppHost.launch(new Intent(app, SettingActivity.class));
        // The tap flips the push setting from 1 to 0; the checks below expect 0 and the synced
        // flag set again once the push server has answered.
        settings.findViewById(R.id.RelativeLayout01).performClick();
        settings.finish();

        assertTrue("902 marks the setting synced", AppHost.waitFor(om::getReceivePushSyn, 10000));
        assertEquals(0, om.getReceivePush());
        assertTrue("904 arrives as a notification", AppHost.waitFor(() -> !notifications(app).isEmpty(), 10000));
        // The notification's content intent is a PendingIntent, and its saved intent shows that a
        // tap opens the splash screen with the pushed product id.
        Intent tap = shadowOf(notifications(app).get(0).contentIntent).getSavedIntent();
        assertEquals(TyMarkeSplashAct.class.getName(), tap.getComponent().getClassName());
        assertEquals("p01", tap.getStringExtra("Product_pid"));
    }

    @Test
    public void pollingTurnsMessagesIntoNotificationsAndItsHoursIntoTheNextAlarms() throws Exception {
        Application app = AppHost.boot();
        OperationsManager om = OperationsManager.getInstance();
        om.setIMAlarms("0"); // a slot that has begun at any hour of the day

        // One polling round must yield three notifications. Those with a component are summarised
        // as class and product id, and the others by their data URI; only the two product entries
        // are required.
        assertTrue(AppHost.waitFor(() -> notifications(app).size() == 3, 10000));
        List<String> taps = new ArrayList<>();
        for (Notification notification : notifications(app)) {
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            taps.add(tap.getComponent() == null ? tap.getDataString()
                    : tap.getComponent().getShortClassName() + " " + tap.getStringExtra("Product_pid"));
        }
        assertTrue(taps.toString(), taps.contains(".ui.TyMarkeSplashAct p01") && taps.contains(".ui.TyMarkeSplashAct k01"));
        // The first alarm slot's result reads 1 after the round has run.
        assertEquals(1, om.getIMAlarms().get(0).result);

        // An explicit broadcast carrying RESET_ALARM_TIME plays the reset alarm. Afterwards the
        // first two slot hours, joined as "h1,h2", must equal sectime in the shop data, and an
        // alarm with the reset time must be scheduled again.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).setAction(AlarmReceiver.ACTION_IM_ALARM)
                .putExtra(AlarmReceiver.EXTRA_ALARM_TIME, AlarmReceiver.RESET_ALARM_TIME));
        AppHost.settle(200);
        List<Integer> hours = new ArrayList<>();
        for (OperationsManager.IMAlarm alarm : om.getIMAlarms()) {
            hours.add(alarm.time);
        }
        assertEquals(shop().getString("sectime"), hours.get(0) + "," + hours.get(1));
        List<Integer> scheduled = new ArrayList<>();
        // Each scheduled alarm's PendingIntent is opened to read its alarm time extra; -1 stands
        // for an alarm without that extra.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            scheduled.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlarmReceiver.EXTRA_ALARM_TIME, -1));
        }
        assertTrue(scheduled.toString(), scheduled.contains(AlarmReceiver.RESET_ALARM_TIME));
    }

    @Test
    public void widgetShowsTheProductsOneByOneAndATapOpensTheProduct() throws Exception {
        Application app = AppHost.boot();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget runs the provider's update for a new widget id and inflates the given
        // layout, so the views found below are the widget's own.
        int id = widgets.createWidget(TYWidgetProvider.class, R.layout.tymarket_wiget);
        View view = widgets.getViewFor(id);
        TextView title = view.findViewById(R.id.tvTitle);
        ImageView image = view.findViewById(R.id.imageView1);
        // The drawable before any load is kept, so that a different object later shows an image
        // has been set.
        Drawable placeholder = image.getDrawable();
        JSONArray shown = shop().getJSONArray("widget");

        // The first id in shop.json's widget list must be shown by its product name, with its
        // image loaded.
        assertTrue(AppHost.waitFor(() -> name(shown.optString(0)).equals(title.getText().toString())
                && image.getDrawable() != placeholder, 10000));
        assertTrue(((TextView) view.findViewById(R.id.tvPrice)).getText().toString().startsWith("￥"));

        // Refresh must move on to the second product in the list.
        view.findViewById(R.id.btn_refresh).performClick();
        assertTrue(AppHost.waitFor(() -> name(shown.optString(1)).equals(title.getText().toString()), 10000));

        // A tap on the image starts the splash screen with the product now shown, which is the
        // second in the list.
        image.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(TyMarkeSplashAct.class.getName(), open.getComponent().getClassName());
        assertEquals(shown.getString(1), open.getStringExtra("Product_pid"));
    }

    @Test
    public void updateCheckOffersTheNewVersionAndTheDownloadCompletesWithProgress() throws Exception {
        Application app = AppHost.boot();
        Activity settings = AppHost.launch(new Intent(app, SettingActivity.class));
        settings.findViewById(R.id.button_version).performClick();

        // The version check must find a newer version; confirming with the positive button starts
        // the download behind a ProgressDialog.
        assertTrue(AppHost.waitFor(() -> message().contains("发现新版本"), 10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 5000));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();

        assertTrue(AppHost.waitFor(() -> message().contains("更新下载完成"), 10000));
        UpdateModel update = DataBaseManager.getInstance().getUpdateModel();
        assertEquals(shop().getJSONObject("update").getInt("AppVersion"), update.getRemoteServerVersion());
        // When the download completes, the progress must equal the file size. The cached apk,
        // named from FileUtil.hashCode of the update URL, must have that same length, and the
        // nonzero check rules out both being 0.
        assertEquals(update.getFileSize(), progress.getProgress());
        File apk = new File(app.getCacheDir(), FileUtil.hashCode(update.getUpdateUrl()) + ".apk");
        assertEquals(update.getFileSize(), apk.length());
        assertNotEquals(0, apk.length());
    }

    private static List<Notification> notifications(Application app) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A missing or dismissed dialog reads as an empty string, so conditions can call contains
        // without a null check.
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static JSONObject shop() throws Exception {
        // Read afresh on every call, with a path relative to the working directory of the test
        // run.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/shop.json")), StandardCharsets.UTF_8));
    }

    /**
     * Finds a product's name by id in shop.json and returns null if no product has that id. Parse
     * errors are rethrown unchecked so that the method can run inside waitFor lambdas.
     */
    private static String name(String productId) {
        try {
            JSONArray products = shop().getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                if (products.getJSONObject(i).getString("id").equals(productId)) {
                    return products.getJSONObject(i).getString("name");
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return null;
    }
}
