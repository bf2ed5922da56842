/*
 * Tests the trade-in list, reached from the categories through ShopSteps, whose steps act on the
 * screen now in front. The first test opens both offers of a row and checks each product page's
 * offer price and its disabled buy button. The second writes its own shop.json with nine offers
 * and points the stubs.data property at it. It then checks that the ninth offer arrives only after
 * the load-more footer is tapped. after() clears the property so that later tests read the usual
 * data.
 */
package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.ui.ShopSteps.back;
import static com.weldarix.tymarket.ui.ShopSteps.categories;
import static com.weldarix.tymarket.ui.ShopSteps.on;
import static com.weldarix.tymarket.ui.ShopSteps.see;
import static com.weldarix.tymarket.ui.ShopSteps.tap;
import static com.weldarix.tymarket.ui.ShopSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.weldarix.tymarket.AppHost;
import com.weldarix.tymarket.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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

/** The trade-in list: both offers of a row open their products at the offer price; a guest can't trade in; the offer after a full page loads on request. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class HuanGouActivityTest {
    @After
    public void after() {
        AppHost.shutDown();
        // Cleared even when the test fails, so other tests in the same JVM never see the
        // nine-offer data.
        System.clearProperty("stubs.data");
    }

    @Test
    public void offersOpenTheirProducts() {
        categories("换购专区");
        on(HuanGouActivity.class);
        see("￥29.0");
        see("￥9.9");

        // iv_thumb_1 is the row's first offer and iv_thumb_2 its second.
        tap(R.id.iv_thumb_1);
        ProductInfoActivity page = on(ProductInfoActivity.class);
        see("手机保护壳");
        // The product page shows two decimals, while the list showed "￥9.9".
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

    @Test
    public void theOfferAfterAFullPageLoadsOnRequest() throws Exception {
        // The test's own data: nine offers, one more than a page of eight.
        Path own = Files.createDirectories(Paths.get("target/tradein-data"));
        // Starts from the usual shop data and replaces only tradein.products, so every other entry
        // stays as it is.
        JSONObject shop = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/shop.json")), StandardCharsets.UTF_8));
        JSONArray offers = new JSONArray();
        for (int i = 1; i <= 9; i++) {
            // %02d pads the number: i=1 gives p01 and i=9 gives p09.
            offers.put(String.format("p%02d", i));
        }
        shop.getJSONObject("tradein").put("products", offers);
        Files.write(own.resolve("shop.json"), shop.toString().getBytes(StandardCharsets.UTF_8));
        // Set before any step opens the list, so the first request already sees the nine offers.
        System.setProperty("stubs.data", own.toString());

        categories("换购专区");
        ListView list = (ListView) on(HuanGouActivity.class).findViewById(R.id.list);
        // A page of eight offers is four rows, then the footer.
        assertTrue(AppHost.waitFor(() -> list.getCount() == 5, 15000));
        // Position 4 is the footer; selecting it puts "查看更多" on screen where tap can find it.
        list.setSelection(4);
        AppHost.settle(300);
        tap("查看更多");
        // The ninth offer makes a fifth row, so 4 + 1 rows plus the footer gives 6.
        assertTrue(AppHost.waitFor(() -> list.getCount() == 6, 15000));
        // Brings the end of the list into view so that see can find the new product's name.
        list.setSelection(5);
        see("智能电饭煲 4L");
    }
}
