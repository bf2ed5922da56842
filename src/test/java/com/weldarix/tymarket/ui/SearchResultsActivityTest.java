/*
 * Searches from the home screen's search tab, opens one hit's product page and checks its title.
 * It then searches again from the results page for a word with no hits and expects the
 * empty-result message.
 */
package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.ui.ShopSteps.back;
import static com.weldarix.tymarket.ui.ShopSteps.home;
import static com.weldarix.tymarket.ui.ShopSteps.on;
import static com.weldarix.tymarket.ui.ShopSteps.see;
import static com.weldarix.tymarket.ui.ShopSteps.tap;
import static com.weldarix.tymarket.ui.ShopSteps.text;
import static com.weldarix.tymarket.ui.ShopSteps.type;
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

/** Search from the home screen's search page: results open their products; a word nothing matches says so. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class SearchResultsActivityTest {
    @After
    public void after() {
        // Shuts the hosted app down so no screens carry over into the next test.
        AppHost.shutDown();
    }

    @Test
    public void resultsOpenTheirProducts() {
        home();
        // tab2 is the home screen's way into the search page.
        tap(R.id.tab2);
        type(R.id.search_edit, "手机");
        tap(R.id.search_start);
        on(SearchResultsActivity.class);
        see("天翼智能手机 A1");

        // Taps a product other than the first one seen, so the opened page must match the row that
        // was tapped.
        tap("天翼畅享手机 S2");
        on(ProductInfoActivity.class);
        assertEquals("天翼畅享手机 S2", text(R.id.product_title));
        back();

        on(SearchResultsActivity.class);
        // The second search runs from the results page's own search box.
        type(R.id.search_edit, "冰箱");
        tap(R.id.search_start);
        see("抱歉，没有找到相关的商品");
    }
}
