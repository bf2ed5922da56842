package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.AppHost.launch;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.weldarix.tymarket.AppHost;
import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.DataBaseManager;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.ProtocolManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What a person does on the screens of the account and order jobs. */
final class Screens {
    private Screens() {
    }

    /**
     * A new app against a new stand-in server. The app's singletons keep the previous test's
     * application (its preferences and its context), so they are dropped first.
     */
    static void boot() {
        ReflectionHelpers.setStaticField(OperationsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DataBaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ProtocolManager.class, "instance", null);
        AppHost.boot();
    }

    static Activity open(Class<? extends Activity> screen) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for a shown alert dialog with the given title. */
    static AlertDialog dialogTitled(String title) {
        assertTrue("no dialog " + title, AppHost.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        }, 20000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button and lets the app handle it. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        AppHost.settle(100);
    }

    static void waitToast(String message) {
        assertTrue("no toast " + message + ", last: " + ShadowToast.getTextOfLatestToast(),
                AppHost.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    static void waitFor(String what, java.util.function.BooleanSupplier done) {
        assertTrue(what, AppHost.waitFor(done, 20000));
    }

    /** Logs in on the login screen and closes its success dialog. */
    static void logIn(String account, String password) {
        Activity login = open(LoginActivity.class);
        type(login, R.id.user, account);
        type(login, R.id.password, password);
        click(login, R.id.login);
        press(dialogTitled(login.getString(R.string.loginsucceed)), DialogInterface.BUTTON_NEUTRAL);
    }
}
