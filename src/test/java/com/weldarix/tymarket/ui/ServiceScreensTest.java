/*
 * Robolectric tests boot the app, open each service screen directly with an Intent, and check what
 * it shows against the server's data. Lists are read by building each row through the adapter,
 * with any header wrapper peeled off first. Rows are tapped with performItemClick. holds scans
 * ProtocolManager's callback list for a protocol, so the tests can check that a finished or
 * updated screen is no longer registered. Each test calls AppHost.boot itself, and @After shuts
 * the host down.
 */
package com.weldarix.tymarket.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.weldarix.tymarket.AppHost;
import com.weldarix.tymarket.R;
import com.weldarix.tymarket.protocol.ProtocolManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

/** Feedback, service outlets and life homes, each from its own screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class ServiceScreensTest {

    @After
    public void after() {
        AppHost.shutDown();
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndSentWhenFilledIn() {
        AppHost.boot();
        Activity opinion = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), OpinionActivity.class));
        // Booted without a login, the screen shows the not-logged-in label.
        assertEquals("未登录", text(opinion, R.id.user_name));

        // With empty content nothing is sent; the warning toast appears at once, so it is checked
        // without waiting.
        opinion.findViewById(R.id.opinion_ok).performClick();
        assertEquals("请输入反馈的意见", ShadowToast.getTextOfLatestToast());

        ((EditText) opinion.findViewById(R.id.opinion_content)).setText("希望增加夜间配送");
        ((EditText) opinion.findViewById(R.id.opinion_address)).setText("13800000000");
        opinion.findViewById(R.id.opinion_ok).performClick();
        // Sending the feedback finishes the screen, so isFinishing marks the reply; the thanks
        // toast is read only after that.
        assertTrue("no answer to the feedback", AppHost.waitFor(opinion::isFinishing, 10_000));
        assertEquals("感谢您的意见反馈，我们将持续改进！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProvinceListsItsServiceOutlets() {
        AppHost.boot();
        Activity provinces = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), ServicesNetworkProvince.class));
        assertEquals(Arrays.asList("北京市", "广东省", "浙江省"), waitForRows(provinces, 3, R.id.tv_addr));

        // Row 1 is the second province in the list above.
        tap(provinces, 1);
        Activity outlets = waitForScreen(ServicesNetworks.class);
        assertEquals("广东省", text(outlets, R.id.top_text));
        assertEquals(Arrays.asList("广州天河服务中心", "深圳南山服务中心"), waitForRows(outlets, 2, R.id.tv_name));
        // Read without waiting, since the outlet names above show the list is already filled.
        assertEquals(Arrays.asList("020-38880003", "0755-26660004"), rows(outlets, R.id.tv_tel));

        outlets.finish();
        provinces.finish();
        AppHost.settle(500);
        // The settle lets the finished screens tear down; after that, neither screen may be left
        // in the callback lists of protocols 83 and 82.
        assertFalse("the outlets stay registered", holds(83, outlets));
        assertFalse("the provinces stay registered", holds(82, provinces));
    }

    @Test
    public void aProvincesLifeHomesAreBroughtUpToDateAndAHomeShowsEachOfItsPictures() {
        AppHost.boot();
        Activity provinces = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(),
                SearchLifeHoseAddrListActiity.class));
        // The life-home list starts with a current-location row, so the provinces begin at row 1
        // and the tap below takes the second province.
        assertEquals(Arrays.asList("当前位置", "北京市", "广东省", "浙江省"), waitForRows(provinces, 4, R.id.tv_addr));

        // The app holds 0103001 (version 1) and 0103002; the server has 0103001 at version 3 only.
        tap(provinces, 2);
        Activity homes = waitForScreen(LocalAroundListActivity.class);
        assertEquals("广东省", text(homes, R.id.top_text));
        // Only the home the server still lists remains after the update.
        assertEquals(Arrays.asList("天翼生活之家·天河城店"), waitForRows(homes, 1, R.id.tv_name));
        // The province screen is still open here, yet its callback for 85 must already be gone
        // once the update has run.
        assertFalse("the update callback stays registered", holds(85, provinces));

        tap(homes, 0);
        Activity home = waitForScreen(TyLifeActivity.class);
        assertEquals("天翼生活之家·天河城店", text(home, R.id.top_text));
        assertEquals("广州市天河区天河路208号", text(home, R.id.life_address));
        AdapterView<?> gallery = (AdapterView<?>) home.findViewById(R.id.content01_pager);
        // Waits until the gallery has at least two slots and both of the first two hold a bitmap.
        assertTrue("not every picture arrived", AppHost.waitFor(
                () -> gallery.getCount() > 1 && picture(gallery, 0) != null && picture(gallery, 1) != null, 10_000));
    }

    @Test
    public void aFailedUpdateSaysSoAndLeavesNoCallbackWhenTheScreenCloses() throws Exception {
        AppHost.boot();
        Activity provinces = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(),
                SearchLifeHoseAddrListActiity.class));
        waitForRows(provinces, 4, R.id.tv_addr);
        Screens.serverGone();
        // The update for this province now fails to connect, which must bring up the network error
        // dialog.
        tap(provinces, 1);
        ShopSteps.dialog(provinces.getString(R.string.network_error_info));

        provinces.finish();
        AppHost.settle(500);
        // Even after a failed update, closing the screen must leave no callback behind for 85.
        assertFalse("the update callback stays registered", holds(85, provinces));
    }

    @Test
    public void theMapEntryOpensTheHomesOfItsProvinceWithoutAPosition() {
        AppHost.boot();
        Intent map = new Intent(RuntimeEnvironment.getApplication(), LifeHomeMapActivity.class);
        // The extras name the province by code and title; no position is given.
        map.putExtra("home_jscode", "0101");
        map.putExtra("title_name", "北京市");
        Activity entry = AppHost.launch(map);

        Activity homes = waitForScreen(LocalAroundListActivity.class);
        // The map entry hands off to the home list and finishes itself.
        assertTrue(entry.isFinishing());
        assertEquals("北京市", text(homes, R.id.top_text));
        List<String> names = waitForRows(homes, 2, R.id.tv_name);
        // Sorting makes the check independent of the order the rows arrive in.
        Collections.sort(names);
        assertEquals(Arrays.asList("生活之家·中关村店", "生活之家·王府井店"), names);
        // Without a position, every row shows the no-position text instead of a distance.
        assertEquals(Arrays.asList("未获得当前位置", "未获得当前位置"), rows(homes, R.id.tv_distance));
    }

    private static boolean holds(int protocol, Activity screen) {
        for (ProtocolManager.CallBackModel registered : ProtocolManager.getInstance().getCallbackList(protocol)) {
            // Compared by identity: the activity itself is the registered callback.
            if (registered.iProtocolCallback == screen) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Activity waitForScreen(Class<? extends Activity> screen) {
        // Polls whichever activity AppHost reports as current until it is of the wanted class.
        assertTrue("never reached " + screen.getSimpleName(), AppHost.waitFor(() -> screen.isInstance(AppHost.current()), 10_000));
        return AppHost.current();
    }

    /** The text of view id in each data row of the screen's list, once there are count rows. */
    private static List<String> waitForRows(Activity activity, int count, int id) {
        // The result of the wait is ignored. If the rows never reach count, whatever rows exist
        // are returned, and the caller's equality check then fails showing the actual list.
        AppHost.waitFor(() -> rows(activity, id).size() >= count, 10_000);
        return rows(activity, id);
    }

    private static List<String> rows(Activity activity, int id) {
        // Every list screen in these tests uses the id R.id.list.
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.list);
        Adapter adapter = data(list);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so rows
            // that would be off screen are read as well.
            out.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static Adapter data(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        // Unwrapping drops header and footer rows, so positions count data rows only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static void tap(Activity activity, int row) {
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.list);
        // Unlike rows, this uses the adapter as the list holds it, with no unwrapping, so on a
        // list with headers the row number counts them too. The row is passed as both position and
        // id.
        View view = ((ListAdapter) list.getAdapter()).getView(row, null, list);
        list.performItemClick(view, row, row);
    }

    private static Object picture(AdapterView<?> gallery, int slot) {
        ImageView view = (ImageView) gallery.getAdapter().getView(slot, null, gallery);
        // No drawable, or a drawable that is not a BitmapDrawable, counts as no picture yet.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }
}
