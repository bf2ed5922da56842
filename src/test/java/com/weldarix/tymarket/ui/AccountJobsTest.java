/*
 * Runs the account screens end to end on a booted app through the Screens helpers: registering,
 * activating the mailbox, recovering a password by mail, logging in, and editing the profile. Each
 * step types or clicks, then waits for the current activity, a titled dialog or a toast. Outcomes
 * are checked on screen and in OperationsManager, whose user id is empty while nobody is logged
 * in. The mail steps read the last message the server sent to an address and act on it as the user
 * would.
 */
package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.AppHost.current;
import static com.weldarix.tymarket.AppHost.boot;
import static com.weldarix.tymarket.ui.Screens.click;
import static com.weldarix.tymarket.ui.Screens.dialogTitled;
import static com.weldarix.tymarket.ui.Screens.logIn;
import static com.weldarix.tymarket.ui.Screens.open;
import static com.weldarix.tymarket.ui.Screens.press;
import static com.weldarix.tymarket.ui.Screens.tab;
import static com.weldarix.tymarket.ui.Screens.text;
import static com.weldarix.tymarket.ui.Screens.type;
import static com.weldarix.tymarket.ui.Screens.waitFor;
import static com.weldarix.tymarket.ui.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.weldarix.tymarket.AppHost;
import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.net.URL;

/** Register, mail activation, finding a password, log in and the personal centre, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class AccountJobsTest {

    @After
    public void after() {
        AppHost.shutDown();
    }

    @Test
    public void registerThenActivateTheMailboxByTheMailsLinkAndGetANewPasswordByMail() throws Exception {
        boot();
        Activity register = open(RegisterActivity.class);
        type(register, R.id.regist_email_address, "new@tymarket.example");
        type(register, R.id.regist_password, "abc123");
        type(register, R.id.regist_repassword, "abc123");
        type(register, R.id.regist_username, "新用户");
        // All four fields are filled, with matching passwords, before submitting.
        click(register, R.id.regist_complete);

        // Confirming the success dialog must store the new user's name and id and set result code
        // 10 on the register screen.
        press(dialogTitled(register.getString(R.string.regist_sucess)), DialogInterface.BUTTON_POSITIVE);
        assertEquals("新用户", OperationsManager.getInstance().getUserName());
        assertFalse(OperationsManager.getInstance().getUserId().isEmpty());
        assertEquals(10, shadowOf(register).getResultCode());

        Activity centre = open(PersonInformationCenterActivity.class);
        waitFor("account details", () -> text(centre, R.id.personal_email).equals("new@tymarket.example"));
        // A freshly registered mailbox shows as not activated; tapping that state sends an
        // activation mail and shows a dialog about it.
        assertEquals(centre.getString(R.string.c_not_acted), text(centre, R.id.personal_email_state));
        click(centre, R.id.personal_email_state);
        AlertDialog sent = dialogTitled(centre.getString(R.string.act_bymail));
        // The user opens the mail's link, then comes back and confirms.
        String mail = AppHost.server().lastSent("new@tymarket.example");
        new URL(mail.substring(mail.indexOf("http://"))).openStream().close();
        // The neutral button confirms; the centre must then still be on top and show the mailbox
        // as activated.
        press(sent, DialogInterface.BUTTON_NEUTRAL);
        waitFor("mailbox activated", () -> current() == centre
                && text(centre, R.id.personal_email_state).equals(centre.getString(R.string.c_acted)));

        Activity login = open(LoginActivity.class);
        click(login, R.id.forget_pass);
        waitFor("find password", () -> current() instanceof FindPasswordActivity);
        Activity find = current();
        // Switching to the email tab changes the data field's label to the email string.
        tab(find, find.getString(R.string.tab_fp_email));
        assertEquals(find.getString(R.string.email), text(find, R.id.tv_data));
        type(find, R.id.et_name, "新用户");
        type(find, R.id.et_data, "new@tymarket.example");
        // The check code is copied from the text the screen shows, the way a user would read it.
        type(find, R.id.et_check_code, text(find, R.id.tv_check_code_text));
        click(find, R.id.btn_ok);
        waitToast(find.getString(R.string.message_email_success));
        waitFor("back on the login screen", () -> current() == login);
        // The new password is the run of digits after the password phrase in the recovery mail,
        // and logging in with it must succeed as the same user.
        String password = AppHost.server().lastSent("new@tymarket.example").replaceAll(".*新密码是 (\\d+).*", "$1");
        logIn("new@tymarket.example", password);
        assertEquals("新用户", OperationsManager.getInstance().getUserName());
    }

    @Test
    public void registerWithoutMailIsRefused() {
        boot();
        Activity register = open(RegisterActivity.class);
        type(register, R.id.regist_password, "abc123");
        type(register, R.id.regist_repassword, "abc123");
        // There is no email and no user name: the refusal comes as a toast, and no user id is
        // stored.
        click(register, R.id.regist_complete);

        waitToast("请输入您的邮箱");
        assertTrue(OperationsManager.getInstance().getUserId().isEmpty());
    }

    @Test
    public void logInWithPhoneNumber() {
        boot();
        logIn("13800000000", "123456");

        assertEquals("演示用户", OperationsManager.getInstance().getUserName());
        assertFalse(OperationsManager.getInstance().getUserId().isEmpty());
        // The success dialog closes the login screen, which was the only one.
        assertNull(current());
    }

    @Test
    public void logInWithWrongPasswordShowsTheServersReason() {
        boot();
        Activity login = open(LoginActivity.class);
        type(login, R.id.user, "13800000000");
        // The account is right but the password is wrong: the server's reason reaches the user as
        // the toast text, and no user id is stored.
        type(login, R.id.password, "654321");
        click(login, R.id.login);

        waitToast("密码错误，请重试");
        assertTrue(OperationsManager.getInstance().getUserId().isEmpty());
    }

    @Test
    public void personalCentreShowsTheAccountEditsItAndLogsOut() {
        boot();
        logIn("demo@tymarket.example", "123456");

        Activity centre = open(PersonInformationCenterActivity.class);
        waitFor("account details", () -> text(centre, R.id.personal_email).equals("demo@tymarket.example"));
        assertEquals("13800000000", text(centre, R.id.personal_mobile_num));
        assertEquals("演示用户", text(centre, R.id.person_name));
        assertEquals(centre.getString(R.string.c_acted), text(centre, R.id.personal_mobile_num_state));
        // The order count line is formatted with 0 for this account.
        assertEquals(centre.getString(R.string.shopping_history, 0), text(centre, R.id.goods_history));

        click(centre, R.id.edit_personal_detail);
        waitFor("profile editor", () -> current() instanceof EditPersonInfoActivity);
        Activity edit = current();
        // The centre passes its data to the editor as intent extras under the keys checked below.
        Intent extras = edit.getIntent();
        assertEquals("13800000000", extras.getStringExtra("moblieNum"));
        assertEquals("demo@tymarket.example", extras.getStringExtra("emailAddress"));
        assertTrue(extras.getBooleanExtra("isActPhone", false));
        type(edit, R.id.edit_name, "新昵称");
        // Completing the edit returns to the same centre instance, which must then show the new
        // nickname.
        click(edit, R.id.edit_complete);
        waitFor("back in the centre with the new name",
                () -> current() == centre && text(centre, R.id.person_name).equals("新昵称"));

        // Logging out clears the user id at once and finishes the centre.
        click(centre, R.id.exit_login);
        assertTrue(OperationsManager.getInstance().getUserId().isEmpty());
        assertTrue(centre.isFinishing());
    }
}
