/*
 * Holds the contract constants for the homeponts table: its authority, content URI, MIME types,
 * column names and default sort order. CartProvider does not match these URIs because its matcher
 * uses CartCst.AUTHORITY, which is a different string.
 */
package com.weldarix.tymarket.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Convenience definitions for the home points table
 */
public final class LifeHomeCst {
    /**
     * This is the same string as RegionCst.AUTHORITY, so homeponts and areas URIs share one
     * authority and differ only by their path segment.
     */
    public static final String AUTHORITY = "com.weldarix.tymarket.db.RegionCst";

    // This class cannot be instantiated
    private LifeHomeCst() {}

    /**
     * homeponts table
     */
    public static final class HomePonts implements BaseColumns {
        // This class cannot be instantiated
        private HomePonts() {}

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =  Uri.parse("content://" + AUTHORITY + "/homeponts");

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of <table HomePonts>.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.homepont";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single <table HomePonts>.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.homeponts";

        /**
         * The CODE constant maps to a column named "jscode", the same column name as
         * RegionCst.Areas.CODE.
         */
        public static final String CODE = "jscode";
        public static final String HOMENAME = "homename";
        public static final String HOMEADDR = "homeaddr";
        public static final String HOMETEL = "hometel";
        public static final String VER = "ver";
        public static final String PID = "pid";
        /**
         * Longitude and latitude are plain column names here; no column type is fixed by this
         * class.
         */
        public static final String LONGITUDE = "longitude";
        public static final String LATITUDE = "latitude";
        public static final String HOMEINFO = "homeinfo";
        

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "_id ASC";

    }
}
