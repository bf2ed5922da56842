/*
 * Serves the cart's products and keywords tables from a SQLite file through a ContentProvider. A
 * static UriMatcher maps each incoming URI to one of five codes, and every query, insert, update,
 * delete and getType call switches on that code. The code picks the table, the projection map and,
 * for single-row URIs, an extra _id condition; an unmatched URI throws IllegalArgumentException.
 * DatabaseHelper is created in onCreate and opens or creates the file only on the first read or
 * write. Writes call notifyChange and query cursors register for notification on their URI, so
 * callers watching the data can refresh after a change.
 */
package com.weldarix.tymarket.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.LiveFolders;
import android.text.TextUtils;

import com.weldarix.tymarket.db.CartCst.Keywords;
import com.weldarix.tymarket.db.CartCst.Products;
import com.weldarix.tymarket.util.LogUtil;

import java.util.HashMap;

public class CartProvider extends ContentProvider
{
    private static final String TAG = "CartProvider";

    /**
     * Raising DATABASE_VERSION makes onUpgrade drop and rebuild both tables. For example, going
     * from 3 to 4 empties both the cart and the keyword history on the next open.
     */
    private static final String DATABASE_NAME = "Cart.db";
    private static final int DATABASE_VERSION = 3;
    private static final String PRODUCTS_TABLE_NAME = "products";
    private static final String KEYWORDS_TABLE_NAME = "keywords";

    /**
     * Each projection map lists the only column names a caller may request for its URI type. When
     * the projection is null, the query builder selects every column in the map.
     */
    private static HashMap<String, String> sProductsProjectionMap;
    private static HashMap<String, String> sKeywordsProjectionMap;
    private static HashMap<String, String> sLiveFolderProjectionMap;

    /**
     * These codes only need to be distinct from each other and from UriMatcher.NO_MATCH, which is
     * what match returns for unknown URIs.
     */
    private static final int PRODUCTS = 1;
    private static final int PRODUCT_ID = 2;
    private static final int LIVE_FOLDER_PRODUCTS = 3;
    private static final int KEYWORDS = 4;
    private static final int KEYWORD_ID = 5;

    private static final UriMatcher sUriMatcher;

    /**
     * This class helps open, create, and upgrade the database file.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {

        /**
         * Passing a null factory gives default cursors. The database file is not touched until
         * getReadableDatabase or getWritableDatabase is first called.
         */
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            LogUtil.w(TAG, "CartProvider---CREATE TABLE");
            // _id uses AUTOINCREMENT, so SQLite never reuses the id of a deleted row. The three
            // NOT NULL columns match the required keys that insert checks.
            db.execSQL("CREATE TABLE " + PRODUCTS_TABLE_NAME + " ("
                    + Products._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    
                    + Products.PRODUCTNAME + " TEXT,"
                    + Products.PRODUCTID + " TEXT NOT NULL,"
                    + Products.TYPE + " INTEGER NOT NULL,"
                    + Products.ATTRNAME1 + " TEXT,"
                    + Products.ATTRID1 + " TEXT,"
                    + Products.ATTRVALUE1 + " TEXT,"
                    + Products.ATTRNAME2 + " TEXT,"
                    + Products.ATTRID2 + " TEXT,"
                    + Products.ATTRVALUE2 + " TEXT,"
                    + Products.UNITPRICE + " TEXT,"
                    + Products.UNITRED + " TEXT,"
                    + Products.SUM + " INTEGER NOT NULL,"
                    + Products.PATH + " TEXT);");

            // The keywords table holds a required keyword text and a required time value used for
            // newest-first ordering.
            db.execSQL("CREATE TABLE " + KEYWORDS_TABLE_NAME + " ("
                    + Keywords._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Keywords.KEYWORD + " TEXT NOT NULL,"
                    + Keywords.TIME + " LONG NOT NULL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Only a higher version triggers the rebuild. Both tables are dropped, so every stored
            // row is lost.
            if (newVersion > oldVersion) {
                LogUtil.w(TAG, "CartProvider Upgrading database from version "
                        + oldVersion + " to "
                        + newVersion
                        + ", which will destroy all old data");

                db.execSQL("DROP TABLE IF EXISTS " + PRODUCTS_TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + KEYWORDS_TABLE_NAME);
                // Rebuilding through onCreate keeps the upgraded schema the same as a fresh
                // install.
                onCreate(db);
            }
        }
    }

    /**
     * Assigned in onCreate, which the framework runs before any query or write reaches this
     * provider.
     */
    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate()
    {
        // No disk work happens here; returning true reports that the provider loaded.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;

        LogUtil.w(TAG, "CartProvider---query uri:"+uri);
        
        switch (sUriMatcher.match(uri)) {
        // Reads the same products table as PRODUCTS, but through the live-folder map, which
        // exposes only aliased _id columns.
        case LIVE_FOLDER_PRODUCTS:
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = Products.DEFAULT_SORT_ORDER;
            } else {
                orderBy = sortOrder;
            }

            qb.setTables(PRODUCTS_TABLE_NAME);
            qb.setProjectionMap(sLiveFolderProjectionMap);
            break;

        case PRODUCTS:
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = Products.DEFAULT_SORT_ORDER;
            } else {
                orderBy = sortOrder;
            }

            qb.setTables(PRODUCTS_TABLE_NAME);
            qb.setProjectionMap(sProductsProjectionMap);
            break;

        case PRODUCT_ID:
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = Products.DEFAULT_SORT_ORDER;
            } else {
                orderBy = sortOrder;
            }

            qb.setTables(PRODUCTS_TABLE_NAME);
            qb.setProjectionMap(sProductsProjectionMap);
            // The "products/#" pattern matches only a numeric segment, so segment 1 is always
            // digits. For example, .../products/7 adds "_id=7", and the builder ANDs it with the
            // caller's selection.
            qb.appendWhere(Products._ID + "=" + uri.getPathSegments().get(1));
            break;
        
        case KEYWORDS:
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = Keywords.DEFAULT_SORT_ORDER;
            } else {
                orderBy = sortOrder;
            }

            qb.setTables(KEYWORDS_TABLE_NAME);
            qb.setProjectionMap(sKeywordsProjectionMap);
            break;
        
        case KEYWORD_ID:
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = Keywords.DEFAULT_SORT_ORDER;
            } else {
                orderBy = sortOrder;
            }

            qb.setTables(KEYWORDS_TABLE_NAME);
            qb.setProjectionMap(sKeywordsProjectionMap);
            // The "keywords/#" pattern also guarantees a numeric id; .../keywords/3 restricts the
            // query to "_id=3".
            qb.appendWhere(Keywords._ID + "=" + uri.getPathSegments().get(1));
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Getting the database here creates or upgrades it through DatabaseHelper on first use.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor c = qb.query(
            db,            
            projection, // Which columns to return.
            selection,    // Which rows to return
            selectionArgs,// You may include ?s in selection, which will be replaced by values from selectionArgs.
            null,         // Don't group the rows.
            null,         // Don't filter by row groups.
            orderBy       // The requested or default sort order.
        );

        // Registers the cursor for change notifications on the queried URI, so notifyChange calls
        // from the write methods reach its observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public String getType(Uri uri)
    {
        String s = null;
        // Live-folder URIs report the same directory MIME type as PRODUCTS because they read the
        // same table.
        switch (sUriMatcher.match(uri)) {
        case PRODUCTS:
        case LIVE_FOLDER_PRODUCTS:
            s = Products.CONTENT_TYPE;
            break;

        case PRODUCT_ID:
            s = Products.CONTENT_ITEM_TYPE;
            break;
        
        case KEYWORDS:
            s = Keywords.CONTENT_TYPE;
            break;

        case KEYWORD_ID:
            s = Keywords.CONTENT_ITEM_TYPE;
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return s;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues)
    {

        Uri pUri = null;
        
        String tableName = "";
        String nullColumnHack = "";
        Uri contentUri = null;

        // A null initialValues is rejected up front, so the copy and key checks below always have
        // an object to work on.
        if (initialValues == null) {
            throw new IllegalArgumentException("insert initialValues is null");
        }

        // Only the two directory URIs accept inserts; a row URI such as products/5 is rejected
        // here.
        int matcherID = sUriMatcher.match(uri);
        
        // Validate the requested uri
        if (matcherID != PRODUCTS && matcherID != KEYWORDS ) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // Works on a copy, so the caller's ContentValues is left unchanged.
        ContentValues values = new ContentValues(initialValues);

        // These checks stop an insert that would break a NOT NULL column from reaching SQLite. A
        // row without path is still inserted, with path left NULL.
        if (matcherID == PRODUCTS) {
            // Make sure that the fields are all set
            if (values.containsKey(Products.PRODUCTID) == false) {
                throw new IllegalArgumentException("Unknown URI PRODUCTID is null");
            }
            if (values.containsKey(Products.TYPE) == false) {
                throw new IllegalArgumentException("Unknown URI TYPE is null");
            }
            if (values.containsKey(Products.SUM) == false) {
                throw new IllegalArgumentException("Unknown URI SUM is null");
            }   
            if (values.containsKey(Products.PATH) == false) {
                LogUtil.w(TAG, "Unknown Products.PATH is null");
            }  
            
            tableName = PRODUCTS_TABLE_NAME;
            // The null-column hack names a column to insert NULL into if values were empty; the
            // required-key checks above mean values always has entries here.
            nullColumnHack = Products._ID;
            contentUri=Products.CONTENT_URI;
        } else  if (matcherID == KEYWORDS)  {
            if (values.containsKey(Keywords.KEYWORD) == false) {
                throw new IllegalArgumentException("Unknown URI KEYWORD is null");
            }
            if (values.containsKey(Keywords.TIME) == false) {
                throw new IllegalArgumentException("Unknown URI TIME is null");
            }
            tableName = KEYWORDS_TABLE_NAME;
            nullColumnHack = Keywords._ID;
            contentUri=Keywords.CONTENT_URI;
        }
      

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, which the rowId check
        // below relies on.
        long rowId = db.insert(
                    tableName,        
                    nullColumnHack,
                    values
                );

        // On success, the new row's URI is built from its id, for example products/12, and
        // observers are notified on that row URI.
        if (rowId > 0) {
            pUri = ContentUris.withAppendedId(contentUri, rowId);
            getContext().getContentResolver().notifyChange(pUri, null);
            return pUri;
        }

        // A failed insert becomes an SQLException, so a caller never gets a null URI back.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs)
    {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        
        LogUtil.e(TAG, "delete where:"+where);
        
        int count;
        // Directory URIs pass the caller's where and whereArgs straight through; a null where
        // deletes every row in the table.
        switch (sUriMatcher.match(uri)) {
        case PRODUCTS:
            count = db.delete(
                PRODUCTS_TABLE_NAME,
                where,
                whereArgs
            );
            break;

        case PRODUCT_ID:
            // The id segment is numeric because of the "#" pattern. For example, products/5 with
            // where "sum=0" deletes with "_id=5 AND (sum=0)", and whereArgs bind only to ? marks
            // inside where.
            String productId = uri.getPathSegments().get(1);
            count = db.delete(
                PRODUCTS_TABLE_NAME,
                Products._ID + "=" + productId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                whereArgs
            );
            break;
        case KEYWORDS:
            count = db.delete(
                KEYWORDS_TABLE_NAME,
                where,
                whereArgs
                );
            break;
        case KEYWORD_ID:
            // Built the same way as PRODUCT_ID, so keywords/9 with an empty where deletes only the
            // row with _id=9.
            String keywordId = uri.getPathSegments().get(1);
            count = db.delete(
                    KEYWORDS_TABLE_NAME,
                    Keywords._ID + "=" + keywordId
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                    whereArgs
                );
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies even when count is 0 and no row was removed.
        getContext().getContentResolver().notifyChange(uri, null);
        
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs)
    {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        
        int count;
        // Same routing as delete. For directory URIs a null where updates every row with values.
        switch (sUriMatcher.match(uri)) {
        case PRODUCTS:
            count = db.update(
            	PRODUCTS_TABLE_NAME,
                values,
                where,
                whereArgs
            );
            break;

        case PRODUCT_ID:
            // For example, products/5 with where "type=?" and whereArgs {"2"} updates only where
            // "_id=5 AND (type=?)".
            String productId = uri.getPathSegments().get(1);
            count = db.update(
            	PRODUCTS_TABLE_NAME,
                values,
                Products._ID + "=" + productId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                whereArgs
            );
            break;
        case KEYWORDS:
            count = db.update(
                KEYWORDS_TABLE_NAME,
                values,
                where,
                whereArgs
                );
            break;
        case KEYWORD_ID:
            // Restricts the update to the keyword row whose numeric id is in segment 1, ANDed with
            // any caller where.
            String keywordId = uri.getPathSegments().get(1);
            count = db.update(
                    KEYWORDS_TABLE_NAME,
                    values,
                    Keywords._ID + "=" + keywordId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                    whereArgs
                );
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Like delete, this notifies observers of the given URI whatever the row count.
        getContext().getContentResolver().notifyChange(uri, null);
        
        return count;
    }

    static {
        // Patterns ending in "#" match only numeric segments, so .../products/abc gets NO_MATCH
        // and every method throws IllegalArgumentException for it.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(CartCst.AUTHORITY, "products", PRODUCTS);
        sUriMatcher.addURI(CartCst.AUTHORITY, "products/#", PRODUCT_ID);
        sUriMatcher.addURI(CartCst.AUTHORITY, "live_folders/products", LIVE_FOLDER_PRODUCTS);
        sUriMatcher.addURI(CartCst.AUTHORITY, "keywords", KEYWORDS);
        sUriMatcher.addURI(CartCst.AUTHORITY, "keywords/#", KEYWORD_ID);
        
        // Identity mappings: a requested name is passed to SQL unchanged, and null projections
        // expand to all fourteen product columns.
        sProductsProjectionMap = new HashMap<String, String>();      
        sProductsProjectionMap.put(Products._ID, Products._ID);
        sProductsProjectionMap.put(Products.PRODUCTNAME, Products.PRODUCTNAME);        
        sProductsProjectionMap.put(Products.PRODUCTID, Products.PRODUCTID);        
        sProductsProjectionMap.put(Products.TYPE, Products.TYPE);        
        sProductsProjectionMap.put(Products.ATTRNAME1, Products.ATTRNAME1);        
        sProductsProjectionMap.put(Products.ATTRID1, Products.ATTRID1);        
        sProductsProjectionMap.put(Products.ATTRVALUE1, Products.ATTRVALUE1);        
        sProductsProjectionMap.put(Products.ATTRNAME2, Products.ATTRNAME2);        
        sProductsProjectionMap.put(Products.ATTRID2, Products.ATTRID2);        
        sProductsProjectionMap.put(Products.ATTRVALUE2, Products.ATTRVALUE2);        
        sProductsProjectionMap.put(Products.UNITPRICE, Products.UNITPRICE);        
        sProductsProjectionMap.put(Products.UNITRED, Products.UNITRED);        
        sProductsProjectionMap.put(Products.SUM, Products.SUM);        
        sProductsProjectionMap.put(Products.PATH, Products.PATH);        
        
        sKeywordsProjectionMap = new HashMap<String, String>();
        sKeywordsProjectionMap.put(Keywords._ID, Keywords._ID);
        sKeywordsProjectionMap.put(Keywords.KEYWORD, Keywords.KEYWORD);
        sKeywordsProjectionMap.put(Keywords.TIME, Keywords.TIME);
       
        sLiveFolderProjectionMap = new HashMap<String, String>();
        // Both live-folder columns are filled from the product row's _id, one aliased as
        // LiveFolders._ID and the other as LiveFolders.NAME.
        sLiveFolderProjectionMap.put(LiveFolders._ID, Products._ID + " AS " + LiveFolders._ID);
        sLiveFolderProjectionMap.put(LiveFolders.NAME, Products._ID + " AS " + LiveFolders.NAME);
    }

}
