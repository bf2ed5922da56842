/*
 * Walks the settings screen from the home screen's menu: help and one help page, about, feedback,
 * and the personal centre, which sends a logged-out user to the login. Each step clicks a view on
 * AppHost.current() and waits up to 10000 for the next screen. finish() on the top screen takes
 * the place of Back when returning.
 */
package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.AppHost.current;
import static com.weldarix.tymarket.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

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

/** The settings screen, reached from the home screen's menu, and what it opens. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class SettingsJobsTest {

    @After
    public void after() {
        AppHost.shutDown();
    }

    @Test
    public void settingsOpenHelpAboutFeedbackAndTheLoginForTheCentre() {
        ShopSteps.home();
        // Menu item 0 of the home screen opens settings.
        shadowOf(current()).clickMenuItem(0);
        assertTrue(waitFor(() -> current() instanceof SettingActivity, 10000));

        current().findViewById(R.id.button_help).performClick();
        assertTrue(waitFor(() -> current() instanceof HelpActivity, 10000));
        ListView help = current().findViewById(R.id.list);
        // Clicks the second help row through its laid-out child view, so the list must already
        // have drawn at least two rows.
        help.performItemClick(help.getChildAt(1), 1, 1);
        assertTrue(waitFor(() -> current() instanceof ShowHelpDocActivity, 10000));
        WebView page = current().findViewById(R.id.webview);
        // The help page loads a local asset into a WebView; the shadow records the last URL
        // loaded.
        assertEquals("file:///android_asset/on_the_invoice.html", shadowOf(page).getLastLoadedUrl());
        current().finish();
        assertTrue(waitFor(() -> current() instanceof HelpActivity, 10000));
        // Two finishes unwind the help page and then the help list, back to settings.
        current().finish();
        assertTrue(waitFor(() -> current() instanceof SettingActivity, 10000));

        current().findViewById(R.id.button_about).performClick();
        assertTrue(waitFor(() -> current() instanceof AppInfoActivity, 10000));
        // The version line is found as exact text on the about screen.
        ShopSteps.see("当前版本：1.0");
        current().finish();

        assertTrue(waitFor(() -> current() instanceof SettingActivity, 10000));
        current().findViewById(R.id.button_opinion).performClick();
        assertTrue(waitFor(() -> current() instanceof OpinionActivity, 10000));
        current().finish();

        // Logged out, the personal centre asks for the login first.
        assertTrue(waitFor(() -> current() instanceof SettingActivity, 10000));
        current().findViewById(R.id.personal_center).performClick();
        assertTrue(waitFor(() -> current() instanceof LoginActivity, 10000));
    }
}
