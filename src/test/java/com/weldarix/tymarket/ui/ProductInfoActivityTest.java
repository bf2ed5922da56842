/*
 * Two scenarios on a product's page. The first chooses colour and memory; the stock figure must
 * follow the chosen pair, the buy button must be off at stock 0, and a quantity above stock must
 * be refused. Two accepted purchases then land in the guest cart as separate lines, and an edit of
 * the first line must keep its versions. The second scenario picks the only version of a keyboard
 * and follows its price into the cart's total.
 */
package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.ui.ShopSteps.categories;
import static com.weldarix.tymarket.ui.ShopSteps.back;
import static com.weldarix.tymarket.ui.ShopSteps.on;
import static com.weldarix.tymarket.ui.ShopSteps.see;
import static com.weldarix.tymarket.ui.ShopSteps.tap;
import static com.weldarix.tymarket.ui.ShopSteps.text;
import static com.weldarix.tymarket.ui.ShopSteps.toast;
import static com.weldarix.tymarket.ui.ShopSteps.type;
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

/**
 * A product's page: choose its versions and a quantity, and put it in the (local) cart, whose
 * edit keeps the chosen versions; a one-version product's choice sets its price.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class ProductInfoActivityTest {
    @After
    public void after() {
        AppHost.shutDown();
    }

    @Test
    public void chosenVersionsGoToTheCartWithinStock() {
        categories("手机通讯", "智能手机", "天翼智能手机 A1");
        ProductInfoActivity page = on(ProductInfoActivity.class);
        see("下单即送手机保护膜");

        // Buying before any version is chosen is refused with a prompt for the colour.
        tap(R.id.pdoduct_buy_now);
        toast("请选择颜色");

        tap("珍珠白");
        tap("8G+128G");
        // This colour and memory pair has no stock, so the buy button must be disabled.
        assertEquals("库存:0件", text(R.id.pdoduct_atr_total));
        assertFalse(page.findViewById(R.id.pdoduct_buy_now).isEnabled());

        tap("4G+64G");
        assertEquals("库存:15件", text(R.id.pdoduct_atr_total));
        // 16 is one more than the 15 in stock, so the purchase is refused.
        type(R.id.pdoduct_num_buy, "16");
        tap(R.id.pdoduct_buy_now);
        toast("购买数量不能大于库存数");

        type(R.id.pdoduct_num_buy, "2");
        tap(R.id.pdoduct_buy_now);
        toast("已成功添加到购物车");
        // The counter counts cart lines, not items: one line of 2 phones reads 1.
        assertEquals("1", text(R.id.top_cart_count));

        // Only the colour changes; the 4G+64G memory and the typed quantity 2 stay, against a
        // stock of 20.
        tap("曜石黑");
        assertEquals("库存:20件", text(R.id.pdoduct_atr_total));
        tap(R.id.pdoduct_buy_now);
        toast("已成功添加到购物车");
        assertEquals("2", text(R.id.top_cart_count));

        // The guest cart's edit: one more of the first line, kept with its versions.
        tap(R.id.top_cart);
        on(ShoppingCartActivity.class);
        // The cart shows the quantity over all lines: 2 white plus 2 black makes 4.
        see("数量：4");
        tap("编辑");
        // Plus raises the first line from 2 to 3, so the total becomes 5.
        tap(R.id.btn_shopping_cart_edit_plus);
        tap("完成");
        see("数量：5");
        // Leaving and reopening the cart shows the edit was stored: the first line still reads 3,
        // with its white colour and 4G+64G memory.
        back();
        tap(R.id.top_cart);
        on(ShoppingCartActivity.class);
        see("数量：5");
        assertEquals("3", text(R.id.et_shopping_cart_edit));
        assertEquals("珍珠白", text(R.id.classification_1));
        assertEquals("4G+64G", text(R.id.classification_2));
    }

    @Test
    public void oneVersionChosenSetsThePriceInTheGuestCart() {
        categories("电脑办公", "电脑外设", "机械键盘 87键");
        on(ProductInfoActivity.class);
        tap("茶轴");
        // Picking the only version sets the page price to that version's ￥319.0.
        assertEquals("￥319.0", text(R.id.pdoduct_price));
        tap(R.id.pdoduct_buy_now);
        toast("已成功添加到购物车");

        tap(R.id.top_cart);
        on(ShoppingCartActivity.class);
        // The cart's total has two decimals, while the big money field holds only the whole part,
        // 319.
        see("合计：￥319.00");
        assertEquals("319", text(R.id.tv_money_big));
        assertEquals("茶轴", text(R.id.classification_1));
    }
}
