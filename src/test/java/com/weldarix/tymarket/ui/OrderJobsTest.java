/*
 * Robolectric UI tests that drive the cart, order confirmation, payment, order history, order
 * details and order closing through the helper methods in Screens, AppHost and ShopSteps. Every
 * test first calls boot(), then sets up the user and cart through the helpers (logIn,
 * addToLocalCart, saveAddress, placeOrder) before opening screens. Because screens change
 * asynchronously, each step is followed by waitFor, which polls a condition, usually on
 * AppHost.current(). after() calls AppHost.shutDown() once each test has finished.
 */
package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.AppHost.current;
import static com.weldarix.tymarket.ui.Screens.addToLocalCart;
import static com.weldarix.tymarket.AppHost.boot;
import static com.weldarix.tymarket.ui.Screens.click;
import static com.weldarix.tymarket.ui.Screens.dialogTitled;
import static com.weldarix.tymarket.ui.Screens.logIn;
import static com.weldarix.tymarket.ui.Screens.open;
import static com.weldarix.tymarket.ui.Screens.placeOrder;
import static com.weldarix.tymarket.ui.Screens.press;
import static com.weldarix.tymarket.ui.Screens.saveAddress;
import static com.weldarix.tymarket.ui.Screens.tab;
import static com.weldarix.tymarket.ui.Screens.text;
import static com.weldarix.tymarket.ui.Screens.type;
import static com.weldarix.tymarket.ui.Screens.waitFor;
import static com.weldarix.tymarket.ui.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.weldarix.tymarket.AppHost;
import com.weldarix.tymarket.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

/** The cart, order confirmation, history, order details and closing an order. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class OrderJobsTest {

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void after() {
        AppHost.shutDown();
    }

    /**
     * Opens the cart and blocks until the product_count label equals count exactly, for example
     * "数量：2", so the string passed in must match the label's full format.
     */
    private static Activity openCartWith(String count) {
        Activity cart = open(ShoppingCartActivity.class);
        waitFor("cart of " + count, () -> text(cart, R.id.product_count).equals(count));
        return cart;
    }

    @Test
    public void cartWithTwoProductsKeepsAQuantityChange() {
        boot();
        // Two products with quantity 1 each make the total "数量：2". Pressing plus on the first row
        // raises it to 2, giving a total of 1+1+1 = 3, which the reopened cart must show.
        addToLocalCart("p05", "无线蓝牙耳机", 159);
        addToLocalCart("p07", "静音无线鼠标", 59);
        logIn("13800000000", "123456");

        Activity cart = openCartWith("数量：2");
        ViewGroup rows = (ViewGroup) cart.findViewById(R.id.lv_shopping_cart);
        assertEquals(2, rows.getChildCount());
        // Plus is pressed inside edit mode. Edit mode is then toggled off, the app is settled and
        // the cart is reopened, so the quantity change must persist across activities to pass.
        click(cart, R.id.top_cart_is_edit);
        View first = rows.getChildAt(0);
        assertTrue(first.findViewById(R.id.btn_shopping_cart_edit_plus).performClick());
        click(cart, R.id.top_cart_is_edit);
        AppHost.settle(1000);
        cart.finish();

        Activity again = openCartWith("数量：3");
        View row = ((ViewGroup) again.findViewById(R.id.lv_shopping_cart)).getChildAt(0);
        assertEquals("2", ((android.widget.EditText) row.findViewById(R.id.et_shopping_cart_edit)).getText().toString());
    }

    @Test
    public void orderConfirmWithANewAddressAndAnInvoice() {
        boot();
        addToLocalCart("p07", "静音无线鼠标", 59);
        logIn("13800000000", "123456");
        Activity cart = openCartWith("数量：1");
        // The user has no saved address yet, so the confirmation screen is expected to show
        // noAddrLayout.
        click(cart, R.id.accounts);
        waitFor("order confirmation", () -> current() instanceof OrderConfirmation
                && current().findViewById(R.id.noAddrLayout).getVisibility() == View.VISIBLE);
        Activity confirm = current();

        click(confirm, R.id.consignee_edit);
        waitFor("address list", () -> current() instanceof AddressListActivity);
        click(current(), R.id.top_btn_add_address);
        waitFor("address editor", () -> current() instanceof AddressEditActivity);
        Activity edit = current();
        // Saving the empty form first must produce the missing-consignee toast before the real
        // fields are filled in.
        click(edit, R.id.btn_save);
        waitToast("请输入收货人");
        type(edit, R.id.et_name, "张三");
        type(edit, R.id.et_phone, "13811112222");
        type(edit, R.id.et_address, "中关村大街1号");
        Spinner zones = (Spinner) edit.findViewById(R.id.sp_address_zone);
        // Selects the zone by its label. If "海淀区" is not in the spinner, the selection stays at
        // its default and the area assertion at the end of the test fails.
        for (int i = 0; i < zones.getCount(); i++) {
            if (zones.getItemAtPosition(i).toString().equals("海淀区")) {
                zones.setSelection(i);
            }
        }
        click(edit, R.id.btn_save);
        waitFor("the new address listed", () -> current() instanceof AddressListActivity
                && ((ListView) current().findViewById(R.id.lv_data)).getCount() == 1);
        click(current(), R.id.top_back);
        waitFor("address chosen", () -> current() == confirm && text(confirm, R.id.tv_consignee).equals("张三"));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.addrLayout).getVisibility());

        click(confirm, R.id.invoice_edit);
        // The invoice screen is used only once its type spinner has loaded both entries.
        waitFor("invoice types", () -> current() instanceof InvoiceEditActivity
                && ((Spinner) current().findViewById(R.id.invoice_typespinner)).getCount() == 2);
        Activity invoice = current();
        click(invoice, R.id.use_invoice_text);
        ((RadioButton) invoice.findViewById(R.id.personal_radio)).setChecked(true);
        type(invoice, R.id.et_invoicetitle, "张三");
        click(invoice, R.id.btn_save);
        waitFor("invoice chosen", () -> current() == confirm
                && confirm.findViewById(R.id.invoiceLayout).getVisibility() == View.VISIBLE);
        assertEquals("发票类型：普通发票", text(confirm, R.id.invoiceType));
        assertEquals("发票抬头（个人）：张三", text(confirm, R.id.invoiceTitle));
        // 实付款 is the goods plus the freight (under ￥99 to Beijing): no red packet is taken off.
        assertEquals("￥59.00", text(confirm, R.id.tv_cost_price_money));
        assertEquals("￥10.00", text(confirm, R.id.tv_freight_money));
        assertEquals("￥69.00", text(confirm, R.id.tv_real_price_money));

        click(confirm, R.id.btn_confirm_payment);
        waitFor("payment", () -> current() instanceof PaymentActivity);
        Activity payment = current();
        // The new order's id arrives as an intent extra. It must be non-empty, and later it
        // identifies the order in the details screen.
        String orderId = payment.getIntent().getStringExtra("extra_order_id");
        assertFalse(orderId.isEmpty());
        assertTrue(payment.getIntent().getBooleanExtra("extra_is_order_enter", false));

        // Left unpaid, the order is viewed from the pay-failed dialog; it shows the chosen area.
        AlertDialog choice = dialogTitled(payment.getString(R.string.payment_select));
        choice.findViewById(R.id.type_ali).performClick();
        press(choice, DialogInterface.BUTTON_NEGATIVE);
        // The positive button of the pay-failed dialog is what leads to the order details screen
        // checked below.
        press(dialogTitled(payment.getString(R.string.pay_failed)), DialogInterface.BUTTON_POSITIVE);
        waitFor("order details", () -> current() instanceof OrderDetails
                && text(current(), R.id.order_nums).endsWith(orderId));
        // The area line combines province, city and the chosen zone: 北京市 + 北京市 + 海淀区.
        assertEquals("所在地区：北京市北京市海淀区", text(current(), R.id.recipient_area));
    }

    @Test
    public void buyNowWithCashOnDeliveryNeedsNoPayment() {
        boot();
        logIn("13800000000", "123456");
        // A saved address is needed here so that the buy-now confirmation screen already shows
        // consignee 张三.
        saveAddress();
        AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), ProductInfoActivity.class).putExtra("id", "p02"));
        ShopSteps.tap("星空蓝");
        click(current(), R.id.pdoduct_buy_now);
        waitFor("buy-now confirmation", () -> current() instanceof OrderConfirmation
                && text(current(), R.id.tv_consignee).equals("张三"));
        ShopSteps.tap(R.id.pay_COD);
        click(current(), R.id.btn_confirm_payment);
        ShopSteps.dialog("确定货到付款？");
        // In this cash-on-delivery dialog, the negative button is the one that goes on to the
        // order details screen.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        waitFor("order details", () -> current() instanceof OrderDetails
                && !text(current(), R.id.order_nums).isEmpty() && !text(current(), R.id.recipient).isEmpty());
        // The order was placed as cash on delivery, so the payment section of the details screen
        // is hidden.
        assertEquals(View.GONE, current().findViewById(R.id.order_payment).getVisibility());
    }

    @Test
    public void historyListsTheOrderAndOpensItsDetails() {
        boot();
        logIn("13800000000", "123456");
        String orderId = placeOrder();

        Activity centre = open(PersonInformationCenterActivity.class);
        click(centre, R.id.goods_history);
        waitFor("shopping history", () -> current() instanceof ShoppingHistoryActivity);
        Activity history = current();
        ListView list = (ListView) history.findViewById(R.id.shopping_history_lv);
        // The default tab lists orders older than three months, so the order just placed must not
        // appear until the recent tab is chosen.
        waitFor("orders before the last three months", () -> list.getAdapter() != null && list.getAdapter().getCount() == 0);
        tab(history, history.getString(R.string.tab_fp_three_months_in));
        waitFor("recent orders", () -> list.getAdapter().getCount() == 1);
        // Builds the row view straight from the adapter rather than reading a laid-out child. The
        // expected order label is the history prefix, two spaces, then the order id.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(history.getString(R.string.shopping_history_order) + "  " + orderId,
                rowText(row, R.id.shopping_history_item_order));
        assertTrue(list.performItemClick(row, 0, 0));

        waitFor("order details", () -> current() instanceof OrderDetails
                && text(current(), R.id.order_nums).endsWith(orderId));
        // This order was never paid, so unlike the cash-on-delivery case, the payment section
        // stays visible.
        assertEquals(View.VISIBLE, current().findViewById(R.id.order_payment).getVisibility());
        assertEquals("收货人：张三", text(current(), R.id.recipient));
    }

    @Test
    public void closingAnUnpaidOrder() {
        boot();
        logIn("13800000000", "123456");
        String orderId = placeOrder();
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), OrderDetails.class).putExtra("orderId", orderId);
        Activity details = AppHost.launch(detail);
        waitFor("order details", () -> text(details, R.id.order_nums).endsWith(orderId));

        click(details, R.id.close_order);
        // The close confirmation dialog carries the app label as its title; pressing its positive
        // button closes the order and finishes the details screen.
        press(dialogTitled(details.getString(R.string.app_label_tymarket)), DialogInterface.BUTTON_POSITIVE);
        waitFor("closed", details::isFinishing);

        // Relaunching with the same intent must show the closed-order toast, and the screen then
        // finishes itself instead of staying open.
        Activity reopened = AppHost.launch(detail);
        waitToast("此订单已关闭");
        waitFor("a closed order does not stay open", reopened::isFinishing);
    }

    /**
     * Reads the text of a TextView inside a row. The cast fails with ClassCastException if the id
     * belongs to any other kind of view.
     */
    private static String rowText(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
