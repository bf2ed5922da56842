/*
 * Goes through the reservation form for two phones. The first phone is tried with no number, then
 * with a wrong check code, for which no SMS may be sent, then with the right code in lower case,
 * which is accepted. The second phone reserves normally. When the first phone tries again, it gets
 * the already-reserved dialog. Sending is checked through the server's record of the last message
 * per phone.
 */
package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.ui.ShopSteps.dialog;
import static com.weldarix.tymarket.ui.ShopSteps.ok;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.weldarix.tymarket.ui.ShopSteps.categories;
import static com.weldarix.tymarket.ui.ShopSteps.on;
import static com.weldarix.tymarket.ui.ShopSteps.see;
import static com.weldarix.tymarket.ui.ShopSteps.tap;
import static com.weldarix.tymarket.ui.ShopSteps.text;
import static com.weldarix.tymarket.ui.ShopSteps.toast;
import static com.weldarix.tymarket.ui.ShopSteps.type;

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

/** Reserving the activity by phone: the typed check code must match; one reservation per phone. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class RequestReqActCodeActivityTest {
    @After
    public void after() {
        AppHost.shutDown();
    }

    @Test
    public void eachPhoneReservesOnceWithTheRightCheckCode() {
        categories("限时活动");
        on(NewActivePage.class);
        tap(R.id.btn_order);
        on(RequestReqActCodeActivity.class);
        see("空气净化器 X5 限量预约");

        tap(R.id.btn_ok);
        toast("请输入手机号码");

        type(R.id.et_data, "13700000001");
        // Four question marks cannot match the shown code, so the request is refused and lastSent
        // stays null for this phone.
        type(R.id.et_check_code, "????");
        tap(R.id.btn_ok);
        toast("验证码输入错误");
        assertNull(AppHost.server().lastSent("13700000001"));

        // The shown code typed in lower case is accepted, so the check ignores case.
        type(R.id.et_check_code, text(R.id.tv_check_code_text).toLowerCase());
        tap(R.id.btn_ok);
        dialog("预约码申请成功，稍后将以短信发送到您的手机");
        assertTrue(AppHost.server().lastSent("13700000001").contains("购买资格码"));
        ok();
        // Closing the success dialog returns to the activity page, where the next reservation
        // starts from its button.
        on(NewActivePage.class);

        tap(R.id.btn_order);
        on(RequestReqActCodeActivity.class);
        type(R.id.et_data, "13700000002");
        type(R.id.et_check_code, text(R.id.tv_check_code_text));
        tap(R.id.btn_ok);
        dialog("预约码申请成功，稍后将以短信发送到您的手机");
        assertTrue(AppHost.server().lastSent("13700000002").contains("购买资格码"));
        ok();
        tap(R.id.btn_order);
        on(RequestReqActCodeActivity.class);

        // The first phone again, now with a correct code: refused as a repeat, so the limit is one
        // per phone.
        type(R.id.et_data, "13700000001");
        type(R.id.et_check_code, text(R.id.tv_check_code_text));
        tap(R.id.btn_ok);
        dialog("您已申请过预约码，请勿重复申请");
    }
}
