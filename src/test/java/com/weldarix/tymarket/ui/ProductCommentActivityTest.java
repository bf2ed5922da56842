/*
 * Walks from a product's page to its comment screen for two products reached through the same
 * category path. The first product must list both of its comments. The second product's comment
 * screen must show the empty-comments message instead.
 */
package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.ui.ShopSteps.categories;
import static com.weldarix.tymarket.ui.ShopSteps.on;
import static com.weldarix.tymarket.ui.ShopSteps.see;
import static com.weldarix.tymarket.ui.ShopSteps.tap;

import static com.weldarix.tymarket.ui.ShopSteps.back;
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

/** A product's comments, reached from its page; a product nobody commented on says so. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class ProductCommentActivityTest {
    /**
     * JUnit calls this after every test, whether it passed or failed.
     */
    @After
    public void after() {
        AppHost.shutDown();
    }

    @Test
    public void commentsOfEachProductAreListed() {
        categories("手机通讯", "智能手机", "天翼智能手机 A1");
        on(ProductInfoActivity.class);
        tap(R.id.pdoduct_comment);
        on(ProductCommentActivity.class);
        see("屏幕清晰，续航很给力，物流也快。");
        see("拍照效果不错，性价比高。");
        // Two backs leave the comment screen and then the product page, back to the list where the
        // second product is tapped by name.
        back();
        back();

        tap("天翼畅享手机 S2");
        on(ProductInfoActivity.class);
        tap(R.id.pdoduct_comment);
        on(ProductCommentActivity.class);
        see("暂无评论");
    }
}
