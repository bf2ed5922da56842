/*
 * Serves two SQLite tables, areas and lifehomes, through a ContentProvider whose UriMatcher routes
 * each URI to a table, plus a row id when the path ends in a number. Areas can only be queried,
 * while lifehomes rows can also be inserted, updated and deleted. Both tables are created and
 * filled from the region and lifehome XML resources when the database is first built. The database
 * version comes from the higher version attribute of those two XML files, so raising either one
 * makes the helper drop both tables and reload them on the next open.
 */
package com.weldarix.tymarket.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.ParseXmlService;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Queries go through SQLiteQueryBuilder with a projection map, and writes call notifyChange so
 * that cursors registered on the same URI are told to refresh.
 */
public class RegionProvider extends ContentProvider{

	private static final int DATABASE_VERSION = 6;
	private static final String DATABASE_NAME = "Region.db";

	private static final String HOME_TABLE_NAME = "lifehomes";//生活点信息
	private static final String AREAS_TABLE_NAME = "areas";//区域信息
	private static final int AREAS = 1;//区域信息
	private static final int AREA_ID = 2;//根据ID查询区域信息
	private static final int LIVE_FOLDER_AREAS  = 3;//区域信息
	private static final int HOMES = 4;//生活点信息
	private static final int HOME_ID = 5;//根据ID查询生活点信息

	/**
	 * Projection maps let a caller ask for column names, which the builder rewrites to the SQL on
	 * the right side; each map lists the columns a caller may ask for on that table.
	 */
	private static HashMap<String, String> sAreasProjectionMap;
	private static HashMap<String, String> sLifehomesProjectionMap;
	private static HashMap<String, String> sLiveFolderProjectionMap;
	
	private static final String TAG="RegionProvider";
	private static final UriMatcher sUriMatcher;
	private DatabaseHelper mOpenHelper;
	
	/**
	 * 数据Providider初始化
	 */
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI("com.weldarix.tymarket.db.RegionCst", "areas", AREAS);
		sUriMatcher.addURI("com.weldarix.tymarket.db.RegionCst", "areas/#", AREA_ID);
		sUriMatcher.addURI("com.weldarix.tymarket.db.RegionCst", "live_folders/areas", LIVE_FOLDER_AREAS);
		
		sUriMatcher.addURI("com.weldarix.tymarket.db.RegionCst", "homeponts", HOMES);
		sUriMatcher.addURI("com.weldarix.tymarket.db.RegionCst", "homeponts/#", HOME_ID);
		
		sAreasProjectionMap = new HashMap<String, String>();
		sAreasProjectionMap.put("_id", "_id");
		sAreasProjectionMap.put("jscode", "jscode");
		sAreasProjectionMap.put("cityname", "cityname");
		sAreasProjectionMap.put("issbc", "issbc");
		
		sLifehomesProjectionMap = new HashMap<String, String>();
		sLifehomesProjectionMap.put("_id", "_id");
		sLifehomesProjectionMap.put("jscode", "jscode");
		sLifehomesProjectionMap.put("homename", "homename");
		sLifehomesProjectionMap.put("homeaddr", "homeaddr");
		sLifehomesProjectionMap.put("hometel", "hometel");
		sLifehomesProjectionMap.put("homeinfo", "homeinfo");
		sLifehomesProjectionMap.put("longitude", "longitude");
		sLifehomesProjectionMap.put("latitude", "latitude");
		sLifehomesProjectionMap.put("ver", "ver");
		sLifehomesProjectionMap.put("pid", "pid");

		sLiveFolderProjectionMap = new HashMap<String, String>();
		// Live-folder queries read the areas table, but its jscode column comes out under the name
		// "name".
		sLiveFolderProjectionMap.put("_id", "_id AS _id");
		sLiveFolderProjectionMap.put("name", "jscode AS name");
	}

	@Override
	public boolean onCreate() {
		// Only the helper is built here; the file is opened or created on the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());	
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		LogUtil.w(TAG, "RegionProvider---query uri:"+uri);
		switch (sUriMatcher.match(uri)) {
		case AREAS:
			LogUtil.d("gyp_2", "xxxxxxxxxxxxxxxxxxxxxx1");
			qb.setTables(AREAS_TABLE_NAME);
			qb.setProjectionMap(sAreasProjectionMap);
			break;

		case AREA_ID:
			qb.setTables(AREAS_TABLE_NAME);
			qb.setProjectionMap(sAreasProjectionMap);
			// The # pattern matched only a numeric segment, so for areas/7 the path segments are
			// ["areas", "7"] and the clause becomes "_id=7", which is ANDed with any caller
			// selection.
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
			
		case LIVE_FOLDER_AREAS:
			qb.setTables(AREAS_TABLE_NAME);
			qb.setProjectionMap(sLiveFolderProjectionMap);
			break;		
			
		case HOMES:
			qb.setTables(HOME_TABLE_NAME);
			qb.setProjectionMap(sLifehomesProjectionMap);
			break;

		case HOME_ID:
			qb.setTables(HOME_TABLE_NAME);
			qb.setProjectionMap(sLifehomesProjectionMap);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Null or empty sortOrder falls back to ascending _id, so rows come back in insert order.
		String orderBy = sortOrder;
		if (TextUtils.isEmpty(orderBy)) {
			orderBy = "_id ASC";
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		// Registering the request URI lets this cursor see notifyChange calls from insert, update
		// and delete.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public String getType(Uri uri) {
		String s;
		switch (sUriMatcher.match(uri)) {
		 case AREAS:
		 case LIVE_FOLDER_AREAS:
			   s = "vnd.android.cursor.dir/vnd.google.area";
			   break;

		 case AREA_ID:
			   s = "vnd.android.cursor.item/vnd.google.areas";
			   break;

		 case HOMES:
		   s = "vnd.android.cursor.dir/vnd.google.homepont";
		   break;

		 case HOME_ID:
		   s = "vnd.android.cursor.item/vnd.google.homeponts";
		   break;

		 default:
			 	throw new IllegalArgumentException("Unknown URI " + uri);
	     }
	     return s;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {		
		ContentValues values;
		// Only the HOMES URI can insert; an item URI or a live-folder URI falls to the default
		// branch and throws.
		switch (sUriMatcher.match(uri)) {
			case AREAS:
				throw new IllegalArgumentException("Unknown URI not support");
			case HOMES:
				if (initialValues != null) {
					// Copying keeps the caller's ContentValues unchanged.
					values = new ContentValues(initialValues);
				} else {
					throw new IllegalArgumentException("Unknown URI ContentValues is null");
				}
				
				// All nine lifehomes columns must be present as keys, though a key may hold a null
				// value.
				if (values.containsKey("jscode") == false||
						values.containsKey("homename") == false||
						values.containsKey("homeaddr") == false||
						values.containsKey("hometel") == false||
						values.containsKey("homeinfo") == false||
						values.containsKey("longitude") == false||
						values.containsKey("latitude") == false||
						values.containsKey("ver") == false||
						values.containsKey("pid") == false) {
					throw new IllegalArgumentException("Unknown URI Some field is null");
				}
				LogUtil.w(TAG, "RegionProvider---query insert:"+uri);
				SQLiteDatabase db = mOpenHelper.getWritableDatabase();
				// jscode is the null-column hack, which SQLite needs if values is empty; the key
				// check above already rules that out.
				long rowId = db.insert(HOME_TABLE_NAME, "jscode", values);
				// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
				// success.
				if (rowId > 0) {
					// The returned and notified URI is built from the LifeHomeCst.HomePonts base
					// with the new id appended, not from the request URI.
					Uri HomeUri = ContentUris.withAppendedId(LifeHomeCst.HomePonts.CONTENT_URI, rowId);
					getContext().getContentResolver().notifyChange(HomeUri, null);
					return HomeUri;
				}
				throw new SQLException("Failed to insert row into " + uri);

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
			case HOMES:
				count = db.delete(HOME_TABLE_NAME, where, whereArgs);
				break;

			case HOME_ID:
				String homeId = uri.getPathSegments().get(1);
				// For homeponts/3 with where "ver=?" the clause becomes "_id=3 AND (ver=?)"; the
				// parentheses keep an OR in the caller's clause from escaping the id limit.
				count = db.delete(HOME_TABLE_NAME, "_id"
						+ "="
						+ homeId
						+ (!TextUtils.isEmpty(where) ? " AND (" + where
								+ ')' : ""), whereArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// The request URI is notified even when no row was removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values,
			String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
			case HOMES:
				count = db.update(HOME_TABLE_NAME, values, where,
						whereArgs);
				break;

			case HOME_ID:
				String homeId = uri.getPathSegments().get(1);			
				// The id is combined with the optional caller clause the same way as in delete, so
				// whereArgs bind only to the caller's part.
				count = db.update(HOME_TABLE_NAME, values, "_id"
						+ "="
						+ homeId
						+ (!TextUtils.isEmpty(where) ? " AND (" + where
								+ ')' : ""), whereArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
        private Context mContext;
              
		DatabaseHelper(Context context) {
            // The version passed to SQLiteOpenHelper is read from the XML resources each time a
            // helper is built, not from DATABASE_VERSION unless reading fails.
            super(context, DATABASE_NAME, null, getVersion(context));
            mContext = context;
        }

		@Override
		public void onCreate(SQLiteDatabase db) {
			LogUtil.w(TAG, "RegionProvider---CREATE TABLE");
			db.execSQL("CREATE TABLE " + AREAS_TABLE_NAME + " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "jscode TEXT,"
					+ "cityname TEXT,"
					+ "issbc INTEGER);");

			db.execSQL("CREATE TABLE " + HOME_TABLE_NAME + " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "jscode TEXT,"
					+ "homename TEXT,"
					+ "homeaddr TEXT,"
					+ "hometel TEXT,"
					+ "homeinfo TEXT,"
					+ "longitude TEXT,"
					+ "latitude TEXT,"
					+ "ver TEXT,"
					+ "pid TEXT);");
				
			// Both tables are created before they are filled, since loading can insert into either
			// table.
			initDatabase(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// This returns early unless the new version is higher.
			if (newVersion <= oldVersion) {
				return ;
			}
			LogUtil.w(TAG, "RegionProvider Upgrading database from version "
					+ oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			// Both tables are dropped, not only the one whose XML changed, so onCreate rebuilds
			// and reloads both from the resources.
			db.execSQL("DROP TABLE IF EXISTS " + AREAS_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + HOME_TABLE_NAME);
			onCreate(db);
		}
		
		private static int getVersion(Context context) {
			Resources r = context.getResources();
			int regionversion = 0;
			int lifehomeversion = 0;
			XmlResourceParser parserRegion = r.getXml(R.xml.region);
			XmlResourceParser parserLifehome = r.getXml(R.xml.lifehome);
			
			try {
				ParseXmlService.beginDocument(parserRegion, "regions");
				// Both root elements must carry an integer version attribute; a missing attribute
				// or non-numeric text throws, the catch below returns DATABASE_VERSION (6), and
				// neither file's version is used.
				regionversion = 
					Integer.parseInt(parserRegion.getAttributeValue(null, "version"));
				
				ParseXmlService.beginDocument(parserLifehome, "lifehomes");
				lifehomeversion = 
					Integer.parseInt(parserLifehome.getAttributeValue(null, "version"));				
				
				LogUtil.w(TAG, "regionversion="+regionversion+" lifehomeversion="+lifehomeversion);
			} catch (Exception e) {
				LogUtil.e(TAG, "Can't get version of Region database"+e.getMessage());
				return DATABASE_VERSION;
			} finally {
                // Both parsers are closed on every path, including the early return from the
                // catch.
                if (parserRegion != null) parserRegion.close();
                if (parserLifehome != null) parserLifehome.close();
			}
			
			// The higher of the two wins: region version 8 and lifehome version 5 give 8.
			return regionversion > lifehomeversion ? regionversion:lifehomeversion;
		}

		/**
		 * initDatabase:(根据xml文件初始化数据库数据). <br/>
		 *     
		 */
		private void initDatabase(SQLiteDatabase db) {
			Resources r = mContext.getResources();
			XmlResourceParser parser = r.getXml(R.xml.region);

			try {
                // Each file is loaded in its own try, so a failure in region.xml still lets
                // lifehome.xml load; rows inserted before a failure stay.
                ParseXmlService.beginDocument(parser, "regions");
                loadRegions(db, parser);
			} catch (Exception e) {
			    LogUtil.e(TAG, "Got exception while loading Region database." +e.getMessage());
			} finally {
			    if (parser != null)
			    	parser.close();
			}
			
			parser = r.getXml(R.xml.lifehome);			
			try {
				ParseXmlService.beginDocument(parser, "lifehomes");
				// The lifehome file is loaded through loadRegions as well, which picks the table
				// by element name, not by source file.
				loadRegions(db, parser);
			} catch (Exception e) {
				LogUtil.e(TAG, "Got exception while loading Region database." +e.getMessage());
			} finally {
				if (parser != null)
					parser.close();
			}
		}

		/**
		 * loadRegions:(根据XmlPullParser来加载当前返回一行数据到数据库). <br/>
		 *     
		 * @param db
		 * @param parser
		 */
		private void loadRegions(SQLiteDatabase db, XmlPullParser parser) {
			try {
			    if (parser == null) return;
			    
				// Loading stops at the first element for which getRow returns null, whether the
				// document has ended or an element is unknown or lacks a required attribute, so
				// later elements in the same file are skipped.
				while (true) {
					ParseXmlService.nextElement(parser);
					ContentValues row = getRow(parser);
					
                        if(row == null) break;
                   
                        String prof_type = parser.getName();
                        // Element names other than region and lifehome are rejected by getRow
                        // first, so these two branches cover every row that reaches this point.
                        if (prof_type.equals("region")) {
                            db.insert(AREAS_TABLE_NAME, null, row);
                        } else if (prof_type.equals("lifehome")) {
                            db.insert(HOME_TABLE_NAME, null, row);
                        }					
                 }		
			}  catch (XmlPullParserException e) {
	            LogUtil.e(TAG, "Got execption while getting perferred time zone. "+e.getMessage());
	        } catch (IOException e) {
	        	LogUtil.e(TAG, "Got execption while getting perferred time zone. "+e.getMessage());
	    }
			
		}
		
		/**
		 * getRow:(获取当前数据Row的值). <br/>
		 *     
		 * @param parser
		 * @return 
		 */
		private ContentValues getRow(XmlPullParser parser) {
			// At the end of the document getName returns null, and this gives the loop its exit.
			String prof_type = parser.getName();
			if (prof_type == null) return null;
			ContentValues map = new ContentValues();
			
            if (prof_type.equals("region")) {
            	String jscode = parser.getAttributeValue(null, "jscode");
            	String cityname = parser.getAttributeValue(null, "cityname");
            	String isbsc = parser.getAttributeValue(null, "issbc");
            	            	
            	if (jscode == null || cityname == null || isbsc == null) {				            		
            		return null;
            	}
            	
            	map.put("jscode", jscode);
            	map.put("cityname", cityname);
            	// issbc is stored as an integer, so a non-numeric value throws
            	// NumberFormatException, which the catches in loadRegions do not handle but
            	// initDatabase's catch does.
            	map.put("issbc", Integer.parseInt(isbsc));
            	            	
			}else if (prof_type.equals("lifehome")) {
				String jscode = parser.getAttributeValue(null, "jscode");
				String homename = parser.getAttributeValue(null, "homename");
				String homeaddr = parser.getAttributeValue(null, "homeaddr");
				String hometel = parser.getAttributeValue(null, "hometel");
				String homeinfo = parser.getAttributeValue(null, "homeinfo");
				String longitude = parser.getAttributeValue(null, "longitude");
				String latitude = parser.getAttributeValue(null, "latitude");
				String ver = parser.getAttributeValue(null, "ver");
				String pid = parser.getAttributeValue(null, "pid");
				
				// pid is read but is not among the attributes that must be present.
				if (jscode == null || homename == null || homeaddr == null ||
						hometel == null || homeinfo == null || longitude == null ||
						latitude == null || ver == null) {	
					return null;
				}
				
				map.put("jscode", jscode);
				map.put("homename", homename);
				map.put("homeaddr", homeaddr);
				map.put("hometel", hometel);
				map.put("homeinfo", homeinfo);
				map.put("longitude", longitude);
				map.put("latitude", latitude);
				map.put("ver", ver);
				map.put("pid", pid);
			} else {
				return null;
			}
				
			return map;
		}
	}

}
