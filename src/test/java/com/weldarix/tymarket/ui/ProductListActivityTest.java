/*
 * Opens a category's product list and taps two rows by product name. Each time, the product page
 * shown must carry that row's title and price. Going back between the two rows checks that the
 * list still works after a product page is closed.
 */
package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.ui.ShopSteps.back;
import static com.weldarix.tymarket.ui.ShopSteps.categories;
import static com.weldarix.tymarket.ui.ShopSteps.on;
import static com.weldarix.tymarket.ui.ShopSteps.see;
import static com.weldarix.tymarket.ui.ShopSteps.tap;
import static com.weldarix.tymarket.ui.ShopSteps.text;
import static org.junit.Assert.assertEquals;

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

/** A category's product list: each row opens its own product. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class ProductListActivityTest {
    @After
    public void after() {
        AppHost.shutDown();
    }

    @Test
    public void eachRowOpensItsProduct() {
        categories("手机通讯", "智能手机");
        on(ProductListActivity.class);
        // The list shows prices with one decimal, while the product pages below show two, as
        // ￥299.00 and ￥899.00.
        see("￥1299.0");

        tap("大字大声老人手机 L1");
        on(ProductInfoActivity.class);
        see("￥299.00");
        assertEquals("大字大声老人手机 L1", text(R.id.product_title));
        back();

        tap("天翼畅享手机 S2");
        on(ProductInfoActivity.class);
        see("￥899.00");
        assertEquals("天翼畅享手机 S2", text(R.id.product_title));
    }
}
