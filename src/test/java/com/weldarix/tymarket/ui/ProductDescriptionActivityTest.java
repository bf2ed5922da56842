/*
 * Opens two packages from one category and buys each, checking the package price and the shared
 * cart counter. The counter reads 1 after the first purchase. Going back between the packages
 * keeps the counter, so it reads 2 after the second. The first package has a single page, so the
 * next-page button must leave the page counter at 1/1.
 */
package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.ui.ShopSteps.back;
import static com.weldarix.tymarket.ui.ShopSteps.categories;
import static com.weldarix.tymarket.ui.ShopSteps.on;
import static com.weldarix.tymarket.ui.ShopSteps.see;
import static com.weldarix.tymarket.ui.ShopSteps.tap;
import static com.weldarix.tymarket.ui.ShopSteps.text;
import static com.weldarix.tymarket.ui.ShopSteps.toast;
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

/** Packages from the categories: each goes to the cart at its package price. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class ProductDescriptionActivityTest {
    @After
    public void after() {
        AppHost.shutDown();
    }

    @Test
    public void packagesGoToTheCart() {
        categories("超值套餐", "畅享手机耳机套餐");
        on(ProductDescriptionActivity.class);
        see("天翼畅享手机 S2（星空蓝）");
        // The big price field holds the package price in whole units: 999 here, 5199 for the
        // second package below.
        assertEquals("999", text(R.id.combo_cost_money_big));
        assertEquals("1/1", text(R.id.bottom_page));
        // Paging past the only page stays on it.
        tap(R.id.bottom_btn_next);
        assertEquals("1/1", text(R.id.bottom_page));

        tap("购买套餐");
        toast("套餐已加入购物车");
        assertEquals("1", text(R.id.top_cart_count));
        // Back to the package list, which offers the second package by its name.
        back();

        tap("轻薄办公套餐");
        on(ProductDescriptionActivity.class);
        see("静音无线鼠标");
        assertEquals("5199", text(R.id.combo_cost_money_big));
        tap("购买套餐");
        toast("套餐已加入购物车");
        assertEquals("2", text(R.id.top_cart_count));
    }
}
