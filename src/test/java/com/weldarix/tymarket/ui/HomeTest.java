/*
 * Drives the app's home screens under Robolectric. Each test boots AppHost, launches a screen from
 * an Intent, and then waits with AppHost.waitFor or AppHost.settle, because server answers and
 * screen changes arrive asynchronously. It then checks the views or the next Intent the activity
 * started. The splash test walks the whole first-run chain to MarketUI: the tip dialog, the
 * upgrade dialog, the guide pager and the activity page. The other tests start MarketUI or
 * TyMarketActivity directly. The helpers find pager pages by class, children by tag, and dialogs
 * through Robolectric's latest AlertDialog.
 */
package com.weldarix.tymarket.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.weldarix.tymarket.AppHost;
import com.weldarix.tymarket.R;
import com.weldarix.tymarket.ui.page.ActivePage;
import com.weldarix.tymarket.ui.page.ClassifyPage;
import com.weldarix.tymarket.ui.page.RecommendPage;
import com.weldarix.tymarket.ui.page.SearchPage;
import com.weldarix.tymarket.ui.page.ServicePage;
import com.weldarix.tymarket.ui.wiget.AnimationView;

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

/** The launcher path and the five pages of the home screen, against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class HomeTest {

    /**
     * Runs after every test, a failing one included, so each test's own boot is always paired with
     * a shutDown.
     */
    @After
    public void after() {
        AppHost.shutDown();
    }

    @Test
    public void splashGoesThroughTheGuideToTheHomeWithTheServersNewProducts() {
        // Every test boots for itself, since after() has shut the previous host down.
        AppHost.boot();
        Activity splash = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), TyMarkeSplashAct.class));
        // The first-run tip holds the animation until it is confirmed. The animation then ends
        // (as at its last frame) before anything is delivered, so the visit log is answered after.
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs what the click left queued on the main looper, so the tip's dismissal is handled
        // before the animation is stopped.
        shadowOf(Looper.getMainLooper()).idle();
        ((AnimationView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).stopRun();
        // titleOfLatestDialog answers null while no dialog is showing, so the equals on the
        // literal never throws while waiting.
        assertTrue(AppHost.waitFor(() -> "升级提示".equals(titleOfLatestDialog()), 10000));
        // Declining the upgrade lets the flow go on to the first-start guide, which the next wait
        // expects.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertTrue(AppHost.waitFor(() -> AppHost.current() instanceof TYMatketFirstStartActivity, 10000));
        ViewPager guide = (ViewPager) AppHost.current().findViewById(R.id.page);
        // Turns to the guide's page at index 3 and gives the pager 200 ms to lay it out before its
        // view is looked up.
        guide.setCurrentItem(3);
        AppHost.settle(200);
        // The tag is matched with equals against the autoboxed Integer 3, so a page tagged with
        // the String "3" would not match.
        childTagged(guide, 3).performClick();
        // The shop has an activity on, so the guide opens it; closing it leads home.
        assertTrue(AppHost.waitFor(() -> AppHost.current() instanceof NewActivePage, 10000));
        AppHost.current().findViewById(R.id.btn_close).performClick();

        assertTrue(AppHost.waitFor(() -> AppHost.current() instanceof MarketUI, 10000));
        // The app's theme has no window title: the home screen shows its own red header alone.
        assertTrue(AppHost.current().getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // The page is found by its class among the pager's children, not by its position.
        ListView list = (ListView) page(RecommendPage.class).findViewById(R.id.listView1);
        // More than one entry is needed, because the footer alone already counts as one.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() > 1, 10000));
        // The stand-in shop holds 13 products; the list's last row is the load-more footer.
        assertEquals(13, list.getAdapter().getCount() - 1);
    }

    @Test
    public void aCategoryOpensItsProductList() {
        // Index 2 turns the pager to the category page. page() then looks only among the children
        // the pager has attached.
        MarketUI home = openHome(2);
        ListView list = (ListView) page(ClassifyPage.class).findViewById(R.id.listView1);
        // getChildCount counts only laid-out rows, so this waits until real rows are on screen.
        assertTrue(AppHost.waitFor(() -> list.getChildCount() > 1, 10000));
        // The first thumbnail of the first row is the first category, whose name and id are
        // checked below.
        list.getChildAt(0).findViewById(R.id.iv_thumb_1).performClick();

        // Takes the oldest started Intent not yet read from the shadow; if nothing was started,
        // getComponent fails on null.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("手机通讯", opened.getStringExtra("name"));
        assertEquals("c1", opened.getStringExtra("id"));
    }

    @Test
    public void aHotWordOpensItsSearchResults() {
        MarketUI home = openHome(1);
        ListView list = (ListView) page(SearchPage.class).findViewById(R.id.search_list);
        // Row 0 is the "today's hot words" header.
        assertTrue(AppHost.waitFor(() -> list.getChildCount() > 2, 10000));
        // Position 1 is the first hot word, because the header sits at position 0.
        list.performItemClick(list.getChildAt(1), 1, 0);

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("手机", opened.getStringExtra("word"));
    }

    @Test
    public void theActivePageShowsThePromotionsAndOpensTheShake() {
        MarketUI home = openHome(3);
        // This image is checked only once it holds a decoded bitmap, which proves the picture was
        // loaded.
        ImageView promotion = (ImageView) page(ActivePage.class).findViewById(R.id.active_1);
        // The shop's picture for its promotion is shown.
        assertTrue(AppHost.waitFor(() -> promotion.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) promotion.getDrawable()).getBitmap() != null, 10000));
        // The shake screen opens from a view on the same page, so it is read from the started
        // Intent.
        page(ActivePage.class).findViewById(R.id.active_rock).performClick();

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ShakeActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aServiceTileOpensItsHelpPage() {
        openHome(4);
        // The tile's own thumbnail takes the click, so the lookup goes through the tile layout
        // first.
        page(ServicePage.class).findViewById(R.id.payment_problems).findViewById(R.id.iv_thumb).performClick();

        // The help page is read from the running activity, not from an Intent, because its WebView
        // content is what gets checked.
        assertTrue(AppHost.waitFor(() -> AppHost.current() instanceof ShowHelpDocActivity, 10000));
        WebView page = (WebView) AppHost.current().findViewById(R.id.webview);
        // Each tile loads a packaged asset page named after the tile's id.
        assertEquals("file:///android_asset/payment_problems.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theProductHomeLoadsItsNextPageAtTheEndOfTheList() {
        AppHost.boot();
        Activity home = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), TyMarketActivity.class));
        ListView list = (ListView) home.findViewById(R.id.main_listview);
        // Header, footer and the rows of the first page: six products, two to a row.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2 + 3, 10000));
        // A fast fling carries the list to its end, which is where the next page is requested.
        list.fling(20000);
        // The shop recommends ten entries, so the next page brings the last four.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2 + 5, 10000));
    }

    @Test
    public void eachEntryOfTheProductHomesFirstGroupOpensThePackageOrListItNames() {
        AppHost.boot();
        Activity home = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), TyMarketActivity.class));
        ListView list = (ListView) home.findViewById(R.id.main_listview);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2 + 3, 10000));
        // Entries alternate left and right: even indexes are packages, odd indexes are lists.
        String[] names = {"畅享手机耳机套餐", "智能手机", "轻薄办公套餐", "笔记本电脑"};
        Class<?>[] screens = {ProductDescriptionActivity.class, ProductListActivity.class};
        // slots[0] holds the left text and image, slots[1] the right ones.
        int[][] slots = {{R.id.content02_text_left_01, R.id.content02_image_left},
                {R.id.content02_text_right_01, R.id.content02_image_right}};
        for (int i = 0; i < names.length; i++) {
            // The group's two rows follow the list's header, two entries to a row: packages and lists in turn.
            View row = list.getAdapter().getView(1 + i / 2, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(slots[i % 2][0])).getText().toString());
            row.findViewById(slots[i % 2][1]).performClick();
            Class<?> screen = screens[i % 2];
            assertTrue(AppHost.waitFor(() -> screen.isInstance(AppHost.current()), 10000));
            ShopSteps.see(names[i]);
            ShopSteps.back();
            // The loop waits until the home screen is current again, so the next click lands on
            // it.
            assertTrue(AppHost.waitFor(() -> AppHost.current() == home, 10000));
        }
    }

    @Test
    public void aGalleryItemOpensTheTradeInWithItsTitle() {
        AppHost.boot();
        Activity home = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), TyMarketActivity.class));
        Gallery gallery = (Gallery) home.findViewById(R.id.content01_pager);
        // Waits for more than one banner so that position 2 exists.
        assertTrue(AppHost.waitFor(() -> gallery.getAdapter().getCount() > 1, 10000));
        // The shop's third banner is its trade-in corner.
        View item = gallery.getAdapter().getView(2, null, gallery);
        // The position and the id are both 2, matching how the adapter numbers its banners.
        gallery.performItemClick(item, 2, 2);

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(HuanGouActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("换购专区", opened.getStringExtra("name"));
    }

    /** Opens the home screen on the given page, with its first answers in. */
    private static MarketUI openHome(int pageIndex) {
        AppHost.boot();
        MarketUI home = (MarketUI) AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MarketUI.class));
        AppHost.settle(1000);
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(pageIndex);
        AppHost.settle(1000);
        return home;
    }

    /** The page of the given type among those the home screen's pager holds. */
    private static View page(Class<? extends View> type) {
        ViewGroup pager = (ViewGroup) AppHost.current().findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not in the pager");
    }

    /**
     * Returns the first child whose tag equals the given one. Untagged children never match, and
     * no match fails the test with the tag in the message.
     */
    private static View childTagged(ViewGroup parent, Object tag) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (tag.equals(parent.getChildAt(i).getTag())) {
                return parent.getChildAt(i);
            }
        }
        throw new AssertionError("no child tagged " + tag);
    }

    /**
     * Fails the test when no AlertDialog has been created yet; the dialog returned may already be
     * dismissed.
     */
    private static AlertDialog latestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Answers null for a dismissed dialog too, so a wait on a title never matches an earlier
     * dialog that has already closed.
     */
    private static CharSequence titleOfLatestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getTitle();
    }
}
