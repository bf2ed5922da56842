/*
 * Drives whatever screen AppHost reports as current, the way a person would. It finds visible text
 * by walking the view tree from the window's decor view. It taps the view itself, its nearest
 * clickable ancestor, or its row in a list, and it types into views by id. It waits for screens,
 * toasts and message boxes. Waits poll with AppHost.waitFor and fail by assertion on timeout, and
 * taps and presses settle briefly so the app can react.
 */
package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.AppHost.current;
import static com.weldarix.tymarket.AppHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.weldarix.tymarket.AppHost;
import com.weldarix.tymarket.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps a person takes on the shop's screens, through AppHost: find text, tap, type, wait. */
final class ShopSteps {
    private ShopSteps() {
    }

    /** Boots the app against the stand-in server and shows the home screen. */
    static void home() {
        AppHost.boot();
        AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MarketUI.class));
        // Settles for 1000 so the home screen's startup work runs before the first step.
        AppHost.settle(1000);
    }

    /** From the home screen: the header's menu opens the categories, then each row in turn. */
    static void categories(String... rows) {
        home();
        // The rows are tapped in order, each on the screen the previous tap opened.
        current().findViewById(R.id.header_menu).performClick();
        for (String row : rows) {
            tap(row);
        }
    }

    /** The visible TextView that shows exactly this text, or null. */
    static TextView find(String text) {
        // Searches the top screen's whole window, starting from its decor view.
        return find(current().getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        // A hidden view ends the search of its whole subtree, so text inside an invisible parent
        // is never found.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the whole text exactly; a partial match does not count.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth first with children in order, so the first match in that order wins.
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the text to show on the top screen. */
    static TextView see(String text) {
        assertTrue("'" + text + "' not shown on " + current(), waitFor(() -> find(text) != null, 15000));
        // Looks the view up again after the wait, since the polled condition only reports whether
        // it exists.
        return find(text);
    }

    /** Taps the text: the view itself, its clickable parent, or its row in a list. */
    static void tap(String text) {
        View v = see(text);
        // Climbs from the text view towards the first clickable ancestor and stops at the top of
        // the view tree.
        while (!v.isClickable() && v.getParent() instanceof View) {
            // A non-clickable view inside a list row becomes an item click on that list, at the
            // position the list reports for it.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                AppHost.settle(300);
                return;
            }
            v = (View) v.getParent();
        }
        // If no clickable ancestor was found, performClick is still called on the highest view
        // reached.
        v.performClick();
        AppHost.settle(300);
    }

    static void tap(int id) {
        View v = current().findViewById(id);
        // Fails before clicking if the view is missing or disabled.
        assertTrue("no enabled view " + id + " on " + current(), v != null && v.isEnabled());
        v.performClick();
        AppHost.settle(300);
    }

    /**
     * Sets the text directly, with no focus change or key events.
     */
    static void type(int id, String text) {
        ((TextView) current().findViewById(id)).setText(text);
    }

    static String text(int id) {
        return ((TextView) current().findViewById(id)).getText().toString();
    }

    /** Waits until the top screen is of this class. */
    static <T extends Activity> T on(Class<T> screen) {
        assertTrue("expected " + screen.getSimpleName() + ", shown " + current(),
                waitFor(() -> screen.isInstance(current()), 15000));
        // Casts after the wait; if the screen changes again in between, the cast throws.
        return screen.cast(current());
    }

    /** Waits for this toast. */
    static void toast(String text) {
        // Shows the last toast on failure, to tell a wrong message from no toast at all.
        assertTrue("no toast '" + text + "', last " + ShadowToast.getTextOfLatestToast(),
                waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** Waits for a message box with this text. */
    static void dialog(String text) {
        assertTrue("no message box '" + text + "'", waitFor(() -> {
            AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
            // Matches the dialog's message, not its title; a null message becomes "null" and never
            // matches.
            return box != null && box.isShowing() && text.equals(String.valueOf(shadowOf(box).getMessage()));
        }, 10000));
    }

    /** Presses the message box's OK. */
    static void ok() {
        // Presses the positive button of the latest dialog, whichever dialog that is.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(500);
    }

    /** Presses Back on the top screen. */
    static void back() {
        // Calls onBackPressed on the current activity directly, then settles for 500.
        current().onBackPressed();
        AppHost.settle(500);
    }
}
