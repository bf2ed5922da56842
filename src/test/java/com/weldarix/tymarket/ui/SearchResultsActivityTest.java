/*
 * A Robolectric test drives search from the home screen's second tab. It checks that the hot-word
 * title keeps a height after the search box gains and loses focus. It then searches, opens a
 * product from the results and returns, and searches a word with no matches. Last, it points the
 * app at a dead port and expects the network error dialog over the results screen.
 */
package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.ui.ShopSteps.back;
import static com.weldarix.tymarket.ui.ShopSteps.dialog;
import static com.weldarix.tymarket.ui.ShopSteps.home;
import static com.weldarix.tymarket.ui.ShopSteps.on;
import static com.weldarix.tymarket.ui.ShopSteps.see;
import static com.weldarix.tymarket.ui.ShopSteps.tap;
import static com.weldarix.tymarket.ui.ShopSteps.text;
import static com.weldarix.tymarket.ui.ShopSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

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

/** Search from the home screen's search page: results open their products; a word nothing matches says so. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class SearchResultsActivityTest {
    @After
    public void after() {
        // @After runs whether the test passed or failed, so the host is shut down every time.
        AppHost.shutDown();
    }

    @Test
    public void resultsOpenTheirProducts() throws Exception {
        home();
        tap(R.id.tab2);
        // Into the box and out again: the hot-word title is back at full height.
        TextView hot = see("今日热搜榜");
        View box = AppHost.current().findViewById(R.id.search_edit);
        box.requestFocus();
        // Each settle gives the layout time to react to the focus change before the next step.
        AppHost.settle(300);
        box.clearFocus();
        AppHost.settle(300);
        // A height of 0 would mean the title stayed collapsed after the box lost focus.
        assertTrue("the hot-word title has no height", hot.getHeight() > 0);
        type(R.id.search_edit, "手机");
        tap(R.id.search_start);
        on(SearchResultsActivity.class);
        see("天翼智能手机 A1");

        // Taps a result by its visible text; a different result from the one checked just above.
        tap("天翼畅享手机 S2");
        on(ProductInfoActivity.class);
        assertEquals("天翼畅享手机 S2", text(R.id.product_title));
        back();

        // Back from the product page, the results screen must be on top again before the next
        // search.
        on(SearchResultsActivity.class);
        type(R.id.search_edit, "冰箱");
        tap(R.id.search_start);
        see("抱歉，没有找到相关的商品");

        // A search that cannot reach the shop says so over the results.
        type(R.id.search_edit, "耳机");
        AppHost.settle(1000);
        // From here on, every request goes to a port with no listener, so the next search cannot
        // reach the shop.
        Screens.serverGone();
        tap(R.id.search_start);
        dialog(AppHost.current().getString(R.string.network_error_info));
    }
}
