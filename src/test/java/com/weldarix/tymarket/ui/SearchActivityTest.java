/*
 * Walks the search page reached through the category screen's menu. The hot-word list shows first,
 * and starting with an empty box stays on the page. A typed word and a word taken from the history
 * each open their results. ShopSteps does the steps, so every check waits up to its limit instead
 * of asserting at once.
 */
package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.ui.ShopSteps.back;
import static com.weldarix.tymarket.ui.ShopSteps.categories;
import static com.weldarix.tymarket.ui.ShopSteps.on;
import static com.weldarix.tymarket.ui.ShopSteps.see;
import static com.weldarix.tymarket.ui.ShopSteps.tap;
import static com.weldarix.tymarket.ui.ShopSteps.type;

import static org.robolectric.Shadows.shadowOf;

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

/** The search box from a screen's menu: today's hot words, a typed word, or one from the history, open their results. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class SearchActivityTest {
    @After
    public void after() {
        // Tears the hosted app down after the test so the next one starts fresh.
        AppHost.shutDown();
    }

    @Test
    public void typedAndRememberedWordsOpenTheirResults() {
        categories();
        // Menu item 3 of the category screen is the one that opens search.
        shadowOf(on(CategoryActivity.class)).clickMenuItem(3);
        on(SearchActivity.class);
        see("今日热搜榜");
        see("移动电源");

        tap(R.id.search_start);
        // With nothing typed, starting the search leaves the page where it is.
        on(SearchActivity.class);

        type(R.id.search_edit, "笔记本");
        tap(R.id.search_start);
        on(SearchResultsActivity.class);
        see("轻薄笔记本电脑 14英寸");
        back();

        on(SearchActivity.class);
        // The box is cleared first because find matches any TextView, the edit box included;
        // afterwards "笔记本" can only be found in the history list.
        tap(R.id.search_clear);
        tap("笔记本");
        on(SearchResultsActivity.class);
        see("轻薄笔记本电脑 14英寸");
        back();

        // A new word typed after going back, to check a fresh search still works.
        type(R.id.search_edit, "耳机");
        tap(R.id.search_start);
        on(SearchResultsActivity.class);
        see("无线蓝牙耳机");
    }
}
