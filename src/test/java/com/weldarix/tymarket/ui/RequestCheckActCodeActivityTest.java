/*
 * Runs the purchase-code path end to end. It reserves the activity for a phone number and reads
 * the code from the SMS text the local server recorded. It then opens the code-only product from
 * the side menu and logs in as the same phone. On the code screen it tries an empty code, a wrong
 * code and finally the texted code, which must lead to order confirmation.
 */
package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.ui.ShopSteps.dialog;
import static com.weldarix.tymarket.ui.ShopSteps.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.weldarix.tymarket.ui.ShopSteps.categories;
import static com.weldarix.tymarket.ui.ShopSteps.on;
import static com.weldarix.tymarket.ui.ShopSteps.see;
import static com.weldarix.tymarket.ui.ShopSteps.tap;
import static com.weldarix.tymarket.ui.ShopSteps.text;
import static com.weldarix.tymarket.ui.ShopSteps.toast;
import static com.weldarix.tymarket.ui.ShopSteps.type;

import android.content.DialogInterface;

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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Buying a product that needs a purchase code: the code the shop texted on reserving the activity
 * opens the purchase; any other code is refused.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class RequestCheckActCodeActivityTest {
    @After
    public void after() {
        AppHost.shutDown();
    }

    @Test
    public void onlyTheTextedCodeOpensThePurchase() {
        categories("限时活动");
        on(NewActivePage.class);
        tap(R.id.btn_order);
        on(RequestReqActCodeActivity.class);
        type(R.id.et_data, "13800000000");
        // The check code is copied from the label that shows it, so the reservation passes
        // whatever code was drawn.
        type(R.id.et_check_code, text(R.id.tv_check_code_text));
        tap(R.id.btn_ok);
        dialog("预约码申请成功，稍后将以短信发送到您的手机");
        // The code is the digits after 购买资格码 in the last message sent to this phone; find() must
        // succeed before group(1) is read below.
        Matcher sms = Pattern.compile("购买资格码 (\\d+)").matcher(AppHost.server().lastSent("13800000000"));
        assertTrue(sms.find());
        ok();
        tap(R.id.btn_close);

        on(MarketUI.class);
        // The side menu is opened by clicking the header button directly on whatever screen is
        // current.
        AppHost.current().findViewById(R.id.header_menu).performClick();
        tap("家用电器");
        tap("空气净化器 X5 资格码专享");
        on(ProductInfoActivity.class);
        assertEquals("预约码购买", text(R.id.pdoduct_buy_now));
        tap(R.id.pdoduct_buy_now);
        on(LoginActivity.class);
        type(R.id.user, "13800000000");
        type(R.id.password, "123456");
        tap(R.id.login);
        // The login success dialog is found by its title string and closed with its neutral
        // button, after which the code screen must come up.
        Screens.press(Screens.dialogTitled(AppHost.current().getString(R.string.loginsucceed)), DialogInterface.BUTTON_NEUTRAL);

        on(RequestCheckActCodeActivity.class);
        tap(R.id.btn_ok);
        toast("请输入预约码");
        // A wrong code is 000000, or 000001 when the texted code is 000000, so it can never match.
        type(R.id.et_data, sms.group(1).equals("000000") ? "000001" : "000000");
        tap(R.id.btn_ok);
        toast("对不起，您不具备购买资格");
        // A refused code leaves the user on the code screen to try again.
        on(RequestCheckActCodeActivity.class);

        type(R.id.et_data, sms.group(1));
        tap(R.id.btn_ok);
        on(OrderConfirmation.class);
    }
}
