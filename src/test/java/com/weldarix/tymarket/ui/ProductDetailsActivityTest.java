/*
 * Checks that the details button on two products' pages opens the detail screen with its fixed
 * title. The screen's web view must be asked to load a URL on the local test server that ends in
 * that product's own id, p01 then p02.
 */
package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.ui.ShopSteps.categories;
import static com.weldarix.tymarket.ui.ShopSteps.on;
import static com.weldarix.tymarket.ui.ShopSteps.tap;
import static com.weldarix.tymarket.ui.ShopSteps.text;
import static org.junit.Assert.assertEquals;

import static com.weldarix.tymarket.ui.ShopSteps.back;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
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

/** A product's detail page opens in a web view from the product's page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class ProductDetailsActivityTest {
    @After
    public void after() {
        AppHost.shutDown();
    }

    @Test
    public void detailsOfEachProductLoadInTheWebView() {
        categories("手机通讯", "智能手机", "天翼智能手机 A1");
        on(ProductInfoActivity.class);
        tap(R.id.pdoduct_more_detail);
        ProductDetailsActivity details = on(ProductDetailsActivity.class);
        assertEquals("图文详情", text(R.id.top_text));
        // The port is read from AppHost at run time, so the expected URL follows whatever port the
        // server listens on.
        String shop = "http://127.0.0.1:" + AppHost.server().httpPort();
        // Robolectric's web view shadow records the last URL handed to it, so this compares what
        // the screen requested, not what was rendered.
        assertEquals(shop + "/more/p01", shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl());
        back();
        // Two backs return from the detail screen and the product page to the list.
        back();

        tap("天翼畅享手机 S2");
        on(ProductInfoActivity.class);
        tap(R.id.pdoduct_more_detail);
        details = on(ProductDetailsActivity.class);
        assertEquals(shop + "/more/p02", shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
