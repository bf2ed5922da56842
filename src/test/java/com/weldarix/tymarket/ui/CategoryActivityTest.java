/*
 * Walks the category screen from the home menu using ShopSteps helpers, which act on whichever
 * activity is current. A row with sub-categories lists them, and a leaf opens a product list
 * titled with its name. A bundle opens a product description, and the trade-in and time-limited
 * rows open their own screens.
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

/** Categories from the home screen's menu: each row opens the screen its kind names. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class CategoryActivityTest {
    @After
    public void after() {
        AppHost.shutDown();
    }

    @Test
    public void eachRowOpensTheScreenOfItsKind() {
        categories();
        on(CategoryActivity.class);
        see("电脑办公");
        see("家用电器");

        tap("手机通讯");
        see("手机配件");
        tap("智能手机");
        on(ProductListActivity.class);
        assertEquals("智能手机", text(R.id.top_text));
        see("天翼畅享手机 S2");
        // Two backs are needed: one leaves the product list, the second leaves the sub-category
        // level, so the next tap lands on the top rows.
        back();
        back();

        tap("超值套餐");
        tap("轻薄办公套餐");
        on(ProductDescriptionActivity.class);
        see("机械键盘 87键（红轴）");
        back();
        back();

        tap("换购专区");
        on(HuanGouActivity.class);
        assertEquals("换购专区", text(R.id.top_text));
        back();

        tap("限时活动");
        on(NewActivePage.class);
    }
}
