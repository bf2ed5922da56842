/*
 * Defines the names that CartProvider and its callers share for the cart database: the authority,
 * each table's content URI and MIME types, its column names and its default sort order. Callers
 * build URIs and ContentValues from these constants, and CartProvider uses the same constants to
 * create the tables, check inserts and build projection maps. Renaming a column constant therefore
 * changes the stored schema as well as the API.
 */
package com.weldarix.tymarket.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Convenience definitions for CartProvider
 */
public final class CartCst {
    /**
     * CartProvider's UriMatcher registers every pattern under this authority, so a URI with any
     * other authority gets NO_MATCH and is rejected with IllegalArgumentException.
     */
    public static final String AUTHORITY = "com.weldarix.tymarket.db.CartCst";

    // This class cannot be instantiated
    private CartCst() {}

    /**
     * products table
     */
    public static final class Products implements BaseColumns {
        // This class cannot be instantiated
        private Products() {}

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =  Uri.parse("content://" + AUTHORITY + "/products");

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of <table Products>.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.product";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single <table Products>.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.product";

        
        
        
        /**
         * These strings are used as-is for the column names in CartProvider's CREATE TABLE and
         * projection map. Of these columns, productid, type and sum are NOT NULL, and insert
         * throws if any of them is missing; a missing path is only logged.
         */
        public static final String PRODUCTID = "productid";
        public static final String PRODUCTNAME = "productname";
        public static final String TYPE = "type";
        public static final String ATTRNAME1 = "attrname1";
        public static final String ATTRID1 = "attrid1";
        public static final String ATTRVALUE1 = "attrvalue1";
        public static final String ATTRNAME2 = "attrname2";
        public static final String ATTRID2 = "attrid2";
        public static final String ATTRVALUE2 = "attrvalue2";
        /**
         * unitprice and unitred are declared TEXT in the table, so callers must parse them to do
         * any arithmetic.
         */
        public static final String UNITPRICE = "unitprice";
        public static final String UNITRED = "unitred";
        public static final String SUM = "sum";
        public static final String PATH = "path";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "_id ASC";

    }
    
    /**
     * Integer codes written to Products.TYPE, which the table declares INTEGER NOT NULL.
     */
    public interface ProductType {
        public static final int PT_SINGLE = 1; // 单品
        public static final int PT_MEAL = 2; // 套餐
        
    }
    
    /**
     * keywords table
     */
    public static final class Keywords implements BaseColumns {
        // This class cannot be instantiated
        private Keywords() {}

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =  Uri.parse("content://" + AUTHORITY + "/keywords");

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of <table Keywords>.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.keyword";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single <table Keywords>.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.keyword";

        /**
         * keyword is NOT NULL and insert requires it; time is also required, and the default order
         * "time DESC" returns the largest time value first.
         */
        public static final String KEYWORD = "keyword";
        public static final String TIME = "time";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "time DESC";

    }
    
}
