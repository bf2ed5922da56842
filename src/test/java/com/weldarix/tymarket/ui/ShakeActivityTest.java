package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.AppHost.waitFor;
import static com.weldarix.tymarket.ui.ShopSteps.back;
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

import java.util.Arrays;

/**
 * Shaking the phone on the shake screen (from the home screen's activity page): five tries a day,
 * each wins a product or nothing; a won gift opens its product.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class ShakeActivityTest {
    private static final String NOTHING = "神马也没有摇到！";
    private static final String DONE = "今天5次已摇完，明天再来吧！";

    private Sensor accelerometer;

    @After
    public void after() {
        AppHost.shutDown();
    }

    @Test
    public void fiveShakesADayEachWinAProductOrNothing() {
        home();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        tap(R.id.tab4);

        int gifts = 0;
        for (int tries = 0; tries < 5; tries++) {
            if (!(AppHost.current() instanceof ShakeActivity)) {
                tap(R.id.active_rock);
                on(ShakeActivity.class);
                see("摇一摇，摇出惊喜商品！\n每天5次机会哦！");
            }
            shake(sensors);
            assertTrue(waitFor(() -> text(R.id.tip_gift).startsWith(NOTHING) || text(R.id.tip_gift).equals(DONE)
                    || text(R.id.tip_gift).equals("点击开启礼物！"), 15000));
            if (text(R.id.tip_gift).equals("点击开启礼物！")) {
                gifts++;
                tap(R.id.gift);
                on(ProductInfoActivity.class);
                assertTrue(waitFor(() -> !text(R.id.product_title).isEmpty(), 15000));
                assertTrue(text(R.id.product_title), Arrays.asList("快充移动电源 10000mAh", "无线蓝牙耳机", "静音无线鼠标", "手机保护壳")
                        .contains(text(R.id.product_title)));
                back();
            } else if (tries < 4) {
                assertEquals(NOTHING + "\n还能再摇" + (4 - tries) + "次！", text(R.id.tip_gift));
            }
        }
        if (!(AppHost.current() instanceof ShakeActivity)) {
            tap(R.id.active_rock);
            on(ShakeActivity.class);
        }
        see(DONE);
        // A sixth shake is not counted and asks the shop for nothing.
        shake(sensors);
        AppHost.settle(1000);
        assertEquals(DONE, text(R.id.tip_gift));
        System.out.println("shake: " + gifts + " gift(s) in 5 tries");
    }

    private void shake(SensorManager sensors) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0f, 0f, 25f}).build());
        AppHost.settle(300);
    }
}
