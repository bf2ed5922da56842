/*
 * Each nested class names, through @Implements, the Android class it shadows and adds no methods
 * of its own, so every call falls through to Android's own code.
 */
package com.weldarix.tymarket.ui;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity and TabHost keep the tabs in lists and never put a
 * tab's content on the screen. These empty shadows take their place in every run
 * (robolectric.properties), so Android's TabHost code runs as on a device: the content is laid out
 * and a tab without an indicator is refused.
 */
public final class RealTabs {
    /**
     * Private: the class only groups the nested shadows.
     */
    private RealTabs() {
    }

    @Implements(TabActivity.class)
    public static class Activity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    /**
     * Unlike the other two, Spec extends no shadow, so it carries no inherited shadow behaviour.
     */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
