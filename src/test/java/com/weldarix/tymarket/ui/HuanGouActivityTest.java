package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.ui.ShopSteps.back;
import static com.weldarix.tymarket.ui.ShopSteps.categories;
import static com.weldarix.tymarket.ui.ShopSteps.on;
import static com.weldarix.tymarket.ui.ShopSteps.see;
import static com.weldarix.tymarket.ui.ShopSteps.tap;
import static com.weldarix.tymarket.ui.ShopSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

/** The trade-in list: both offers of a row open their products at the offer price; a guest can't trade in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class HuanGouActivityTest {
    @After
    public void after() {
        AppHost.shutDown();
    }

    @Test
    public void offersOpenTheirProducts() {
        categories("换购专区");
        on(HuanGouActivity.class);
        see("￥29.0");
        see("￥9.9");

        tap(R.id.iv_thumb_1);
        ProductInfoActivity page = on(ProductInfoActivity.class);
        see("手机保护壳");
        assertEquals("￥9.90", text(R.id.pdoduct_proprice));
        assertEquals("立即换购", text(R.id.pdoduct_buy_now));
        // A trade-in needs 199 yuan of other goods in the cart first.
        assertFalse(page.findViewById(R.id.pdoduct_buy_now).isEnabled());
        back();

        tap(R.id.iv_thumb_2);
        on(ProductInfoActivity.class);
        see("三合一数据线");
        assertEquals("￥5.00", text(R.id.pdoduct_proprice));
    }
}
