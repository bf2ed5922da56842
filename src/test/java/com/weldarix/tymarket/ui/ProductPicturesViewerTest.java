/*
 * Opens the full-screen picture viewer by clicking the selected picture in a product page's
 * gallery. It then drives the viewer's own gallery with synthetic swipes: leftward moves to the
 * next picture, rightward back, and the top counter follows through 1/2, 2/2 and 1/2. Even an
 * 80-pixel swipe back must return. The swipe helper sends down, move and up events and then calls
 * AppHost.settle before positions are read. Finally, the viewer's buy button must hit the same
 * colour check as the product page.
 */
package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.ui.ShopSteps.categories;
import static com.weldarix.tymarket.ui.ShopSteps.on;
import static com.weldarix.tymarket.ui.ShopSteps.see;
import static com.weldarix.tymarket.ui.ShopSteps.tap;
import static com.weldarix.tymarket.ui.ShopSteps.text;
import static com.weldarix.tymarket.ui.ShopSteps.toast;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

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

/**
 * A product's pictures full screen, opened from its page's gallery: a swipe moves to the next or
 * the previous picture, and the page's buy button is offered.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class ProductPicturesViewerTest {
    @After
    public void after() {
        AppHost.shutDown();
    }

    @Test
    public void picturesOpenFullScreenAndSwipeWithTheBuyButton() {
        categories("手机通讯", "智能手机", "天翼智能手机 A1");
        ProductInfoActivity page = on(ProductInfoActivity.class);
        see("曜石黑");
        Gallery gallery = (Gallery) page.findViewById(R.id.productPages);
        View picture = gallery.getSelectedView();
        // performItemClick calls the gallery's item click listener as a tap on the selected
        // picture would; the last argument is the item id.
        gallery.performItemClick(picture, gallery.getSelectedItemPosition(), 0);
        ProductPicturesViewer viewer = on(ProductPicturesViewer.class);
        // The page hands the picture count to the viewer in child_count; this product has 2, and
        // the default 0 would mean the extra was missing.
        assertEquals(2, viewer.getIntent().getIntExtra("child_count", 0));
        // A swipe moves one picture on or back, and the counter follows.
        Gallery pictures = (Gallery) viewer.findViewById(R.id.pictures_gallery);
        int first = pictures.getSelectedItemPosition();
        assertEquals("1/2", text(R.id.top_text));
        // From x 500 to x 300 is a leftward swipe, which moves to the next picture.
        swipe(pictures, 500, 300);
        assertEquals("2/2", text(R.id.top_text));
        assertEquals(first + 1, pictures.getSelectedItemPosition());
        swipe(pictures, 300, 500);
        assertEquals("1/2", text(R.id.top_text));
        assertEquals(first, pictures.getSelectedItemPosition());
        // A short swipe back moves back too.
        swipe(pictures, 500, 300);
        // After moving to the second picture, a rightward swipe of only 80 pixels, from 300 to
        // 380, still returns to the first.
        swipe(pictures, 300, 380);
        assertEquals(first, pictures.getSelectedItemPosition());
        AppHost.picture("pictures");
        // No colour and version chosen yet: the viewer still offers the cart, and says what is missing.
        tap(R.id.top_buy);
        toast("请选择颜色");
    }

    /** A finger's quick swipe across the view, from one x to another, then the move settles. */
    private static void swipe(View view, float fromX, float toX) {
        // All three events share the down time t, with the move 50 ms and the up 100 ms later, so
        // the gesture is quick. y stays at 600, so it is purely horizontal, and the last argument
        // 0 is the meta state.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 600, 0));
        AppHost.settle(1000);
    }
}
