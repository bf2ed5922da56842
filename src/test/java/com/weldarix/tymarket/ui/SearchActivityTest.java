package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.ui.BSteps.back;
import static com.weldarix.tymarket.ui.BSteps.categories;
import static com.weldarix.tymarket.ui.BSteps.home;
import static com.weldarix.tymarket.ui.BSteps.on;
import static com.weldarix.tymarket.ui.BSteps.see;
import static com.weldarix.tymarket.ui.BSteps.tap;
import static com.weldarix.tymarket.ui.BSteps.text;
import static com.weldarix.tymarket.ui.BSteps.toast;
import static com.weldarix.tymarket.ui.BSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

/** The search box from a screen's menu: a typed word, or one from the history, opens its results. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class SearchActivityTest {
    @After
    public void after() {
        AppHost.shutDown();
    }

    @Test
    public void typedAndRememberedWordsOpenTheirResults() {
        categories();
        shadowOf(on(CategoryActivity.class)).clickMenuItem(3);
        on(SearchActivity.class);

        tap(R.id.search_start);
        on(SearchActivity.class);

        type(R.id.search_edit, "笔记本");
        tap(R.id.search_start);
        on(SearchResultsActivity.class);
        see("轻薄笔记本电脑 14英寸");
        back();

        on(SearchActivity.class);
        tap(R.id.search_clear);
        tap("笔记本");
        on(SearchResultsActivity.class);
        see("轻薄笔记本电脑 14英寸");
        back();

        type(R.id.search_edit, "耳机");
        tap(R.id.search_start);
        on(SearchResultsActivity.class);
        see("无线蓝牙耳机");
    }
}
