/*
 * Opens the current limited-time activity from the categories and follows its three exits. The
 * share button's Intent leaves the app and is read from AppHost.outsideIntents. The details button
 * leads to the product page, whose buy button returns to the activity. The close button leads to
 * MarketUI. Each step acts on the screen that ShopSteps.on has just confirmed.
 */
package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.ui.ShopSteps.categories;
import static com.weldarix.tymarket.ui.ShopSteps.on;
import static com.weldarix.tymarket.ui.ShopSteps.see;
import static com.weldarix.tymarket.ui.ShopSteps.tap;
import static com.weldarix.tymarket.ui.ShopSteps.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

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

/** The current activity from the categories: its product, its share link, and back home. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class NewActivePageTest {
    @After
    public void after() {
        AppHost.shutDown();
    }

    @Test
    public void activityLeadsToItsProductAndShareLink() {
        categories("限时活动");
        on(NewActivePage.class);
        tap(R.id.btn_share);
        // The last recorded outside Intent is the share, since it was the latest one sent.
        Intent share = AppHost.outsideIntents().get(AppHost.outsideIntents().size() - 1);
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("http://www.tymarket.example/act/x5", share.getDataString());

        tap(R.id.btn_details);
        on(ProductInfoActivity.class);
        see("空气净化器 X5");
        // An activity product is reserved, not bought: its button leads back to the activity.
        assertEquals("预约活动", text(R.id.pdoduct_buy_now));
        // Tapping the reserve button must bring back the activity page, not open a purchase.
        tap(R.id.pdoduct_buy_now);
        on(NewActivePage.class);

        // Closing the activity always lands on the home screen, whichever screen opened it.
        tap(R.id.btn_close);
        on(MarketUI.class);
    }
}
