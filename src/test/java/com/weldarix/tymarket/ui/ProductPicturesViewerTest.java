package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.ui.ShopSteps.categories;
import static com.weldarix.tymarket.ui.ShopSteps.on;
import static com.weldarix.tymarket.ui.ShopSteps.see;
import static com.weldarix.tymarket.ui.ShopSteps.tap;
import static com.weldarix.tymarket.ui.ShopSteps.toast;
import static org.junit.Assert.assertEquals;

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

/** A product's pictures full screen, opened from its page's gallery, with the page's buy button. */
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
    public void picturesOpenFullScreenWithTheBuyButton() {
        categories("手机通讯", "智能手机", "天翼智能手机 A1");
        ProductInfoActivity page = on(ProductInfoActivity.class);
        see("曜石黑");
        Gallery gallery = (Gallery) page.findViewById(R.id.productPages);
        View picture = gallery.getSelectedView();
        gallery.performItemClick(picture, gallery.getSelectedItemPosition(), 0);
        ProductPicturesViewer viewer = on(ProductPicturesViewer.class);
        assertEquals(2, viewer.getIntent().getIntExtra("child_count", 0));
        // No colour and version chosen yet: the viewer still offers the cart, and says what is missing.
        tap(R.id.top_buy);
        toast("请选择颜色");
    }
}
