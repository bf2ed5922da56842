/*
 * Holds the contract constants for the areas table: its authority, content URI, MIME types, column
 * names and default sort order, for callers that build queries and ContentValues.
 */
package com.weldarix.tymarket.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Convenience definitions for the region tables
 */
public final class RegionCst {
    /**
     * Shared with LifeHomeCst.AUTHORITY; the "areas" path segment is what sets these URIs apart
     * from the homeponts ones.
     */
    public static final String AUTHORITY = "com.weldarix.tymarket.db.RegionCst";

    // This class cannot be instantiated
    private RegionCst() {}

    /**
     * areas table
     */
    public static final class Areas implements BaseColumns {
        // This class cannot be instantiated
        private Areas() {}

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =  Uri.parse("content://" + AUTHORITY + "/areas");

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of <table Areas>.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.area";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single <table Areas>.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.areas";

        /**
         * The CODE constant maps to the "jscode" column, the same name that
         * LifeHomeCst.HomePonts.CODE uses.
         */
        public static final String CITYNAME = "cityname";
        public static final String CODE = "jscode";
        public static final String ISSBC = "issbc";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "_id ASC";

    }
}
