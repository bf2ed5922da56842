/*
 * Exercises the cart content provider through a ContentResolver. One product line is inserted and
 * its quantity is updated through the row URI that the insert returned. A query must then find
 * that single row holding the new quantity. A second line that lacks its SUM value must be refused
 * with IllegalArgumentException.
 */
package com.weldarix.tymarket.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CartProviderTest {

    @Test
    public void storesCartLinesAndRefusesOnesWithoutTheirKeys() {
        // Registers the provider under CartCst.AUTHORITY so that resolver calls on CartCst URIs
        // reach it; this must run before the first resolver call below.
        Robolectric.setupContentProvider(CartProvider.class, CartCst.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        ContentValues line = new ContentValues();
        line.put(CartCst.Products.PRODUCTID, "p1");
        line.put(CartCst.Products.TYPE, CartCst.ProductType.PT_SINGLE);
        line.put(CartCst.Products.SUM, 2);
        Uri row = resolver.insert(CartCst.Products.CONTENT_URI, line);

        ContentValues more = new ContentValues();
        more.put(CartCst.Products.SUM, 3);
        // The update goes through the single-row URI, so exactly one row must change; a count of 1
        // also shows that the insert handed back a usable row URI.
        assertEquals(1, resolver.update(row, more, null, null));
        try (Cursor c = resolver.query(CartCst.Products.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(3, c.getInt(c.getColumnIndexOrThrow(CartCst.Products.SUM)));
        }

        // The product and type are the same as before but SUM is missing, so the provider must
        // throw instead of storing a line with no quantity.
        ContentValues noSum = new ContentValues();
        noSum.put(CartCst.Products.PRODUCTID, "p2");
        noSum.put(CartCst.Products.TYPE, CartCst.ProductType.PT_SINGLE);
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(CartCst.Products.CONTENT_URI, noSum));
    }
}
