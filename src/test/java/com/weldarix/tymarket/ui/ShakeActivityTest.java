/*
 * Tests the shake screen by sending accelerometer events through Robolectric's sensor shadow.
 * Before that, the stubs.data property points at a copy of stubs/data whose shake entry sets the
 * win chance. openShakeWithChance must run first: it writes that copy, sets the property, boots
 * the home screen, adds the sensor and opens the shake screen. It also fills the fields shake()
 * needs. With a chance of 1 the test expects a win, and with 0 only losses, which keeps the tip
 * text predictable.
 */
package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.AppHost.waitFor;
import static com.weldarix.tymarket.ui.ShopSteps.home;
import static com.weldarix.tymarket.ui.ShopSteps.on;
import static com.weldarix.tymarket.ui.ShopSteps.see;
import static com.weldarix.tymarket.ui.ShopSteps.tap;
import static com.weldarix.tymarket.ui.ShopSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.weldarix.tymarket.AppHost;
import com.weldarix.tymarket.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Shaking the phone on the shake screen (from the home screen's activity page): five tries a day,
 * each wins a product or nothing; a won gift opens its product.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class ShakeActivityTest {
    /**
     * Shown after a losing shake; tries before the last append how many are left.
     */
    private static final String NOTHING = "神马也没有摇到！";
    /**
     * Shown once the day's five tries are used.
     */
    private static final String DONE = "今天5次已摇完，明天再来吧！";

    /**
     * Filled by openShakeWithChance and used by every shake.
     */
    private SensorManager sensors;
    private Sensor accelerometer;

    @After
    public void after() {
        AppHost.shutDown();
        // Cleared so later tests read the shared data again, not this test's copy.
        System.clearProperty("stubs.data");
    }

    @Test
    public void aShakeThatWinsOpensItsGift() throws Exception {
        openShakeWithChance(1);
        shake();
        // The tip turns to the open-gift prompt only when the shake wins.
        assertTrue(waitFor(() -> text(R.id.tip_gift).equals("点击开启礼物！"), 15000));
        tap(R.id.gift);
        on(ProductInfoActivity.class);
        assertTrue(waitFor(() -> text(R.id.product_title).equals("静音无线鼠标"), 15000));
    }

    @Test
    public void fiveShakesADayThenNoMore() throws Exception {
        openShakeWithChance(0);
        // Tries 1 to 4 each lose and show 5 − tries left: after the first shake "还能再摇4次！", after
        // the fourth "还能再摇1次！".
        for (int tries = 1; tries < 5; tries++) {
            String left = NOTHING + "\n还能再摇" + (5 - tries) + "次！";
            shake();
            assertTrue(left, waitFor(() -> text(R.id.tip_gift).equals(left), 15000));
        }
        // The fifth shake shows the done message instead of a count of zero.
        shake();
        assertTrue(waitFor(() -> text(R.id.tip_gift).equals(DONE), 15000));
        // A sixth shake is not counted and asks the shop for nothing.
        shake();
        // A fixed settle, since nothing is expected to change; the text must still be the done
        // message afterwards.
        AppHost.settle(1000);
        assertEquals(DONE, text(R.id.tip_gift));
    }

    /**
     * Gives the stand-in shop the test's own data, where a shake wins the mouse with this chance,
     * and opens the shake screen from the home screen's activity page.
     */
    private void openShakeWithChance(double chance) throws Exception {
        // Reads stubs/data relative to the working directory and writes the copy under
        // target/shake-data.
        Path data = Paths.get("stubs/data");
        // Creates target/shake-data/img and keeps its parent as the new data root.
        Path own = Files.createDirectories(Paths.get("target/shake-data/img")).getParent();
        try (DirectoryStream<Path> pictures = Files.newDirectoryStream(data.resolve("img"))) {
            for (Path picture : pictures) {
                // Pictures are copied over, replacing earlier copies, so the new root has them as
                // well.
                Files.copy(picture, own.resolve("img").resolve(picture.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        JSONObject shop = new JSONObject(new String(Files.readAllBytes(data.resolve("shop.json")), StandardCharsets.UTF_8));
        // Adds or replaces the "shake" entry with this chance and a product list holding only p07.
        shop.put("shake", new JSONObject().put("chance", chance).put("products", new JSONArray().put("p07")));
        Files.write(own.resolve("shop.json"), shop.toString().getBytes(StandardCharsets.UTF_8));
        // Set before home() boots the app, so the data is in place before any request.
        System.setProperty("stubs.data", own.toString());

        home();
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // A shadow accelerometer is created and added to the sensor manager before the shake
        // screen opens, so the screen can find it when it starts.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // tab4 opens the home screen's activity page, where active_rock leads to the shake screen.
        tap(R.id.tab4);
        tap(R.id.active_rock);
        on(ShakeActivity.class);
        see("摇一摇，摇出惊喜商品！\n每天5次机会哦！");
    }

    private void shake() {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0f, 0f, 25f}).build());
        // Each shake settles for 300 so the app handles it before the next check.
        AppHost.settle(300);
    }
}
