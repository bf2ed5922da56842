/*
 * Gives the rest of the app one shared, lazily created object for two kinds of local storage.
 * Profile values, counters and flags live in a key/value preference store reached through
 * MyPreferenceManager. Region codes, local cart lines, life-home entries and search keywords live
 * in content providers reached through the application context's ContentResolver, and the inner
 * holder classes carry their rows. Cart lines are matched by productid, type and two attribute
 * name/id pairs, and the add, count, update and delete methods each rebuild that same where
 * clause. logout and delAllCart reset several stored values in a single call.
 */
package com.weldarix.tymarket.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.weldarix.tymarket.TyMarketApplication;
import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.db.preference.MyPreferenceManager;
import com.weldarix.tymarket.util.BitmapUtil;
import com.weldarix.tymarket.util.StringUtil;

import java.util.ArrayList;

public class OperationsManager {
	
	/**
	 * Log tag for the error and warning messages written by the cart, region, keyword and
	 * life-home methods.
	 */
	public static final String TAG = "OperationsManager";
	
	/**
	 * One region row as returned by getAreas: code comes from the jscode column and name from
	 * cityname. These inner classes are not static, so outside code can only create one through an
	 * OperationsManager instance. toString returns just the name, so anything that renders objects
	 * through toString shows the city name.
	 */
	public class Areas {
		
		public  String code;
		public  String name;
		
		@Override
		public String toString() {
			return name;
		}
	}
	
	
	/**
	 * Holds one row of the life-home provider; code maps to the jscode column and pId to the pid
	 * column.
	 */
	public class LifeHome {
		
		public String code;
		public String homeName;
		public String homeAddr;
		public String homeTel;
		public String homeInfo;
		public double longitude;
		public double latitude;
		
		/**
		 * Not a provider column; no method in this class reads or writes it.
		 */
		public double distance;
		public String ver;
		public String pId;
	
	}
	
	/**
	 * One stored search keyword; time is the System.currentTimeMillis value written by
	 * setHistoryKeyWords when the keyword was last stored.
	 */
	public class HisKeyWords {
		public String keyWord;
		public long time;
		
		@Override
		public String toString() {
			return "HisKeyWords [keyWord="+keyWord+", time="+time+"]";
		}
	}
	
	/**
	 * One local cart line. productId, type, attrname1, attrid1, attrname2 and attrid2 together
	 * identify the row in every cart query, while the attrvalue fields, prices, path and sum are
	 * payload only. Prices travel through the provider as strings and are parsed back with
	 * Double.valueOf.
	 */
	public class LocalCartInfo {
		
		public String productName;
		public String productId;
		public int type;
		public String attrname1;
		public String attrid1;
		public String attrvalue1;
		public String attrname2;
		public String attrid2;
		public String attrvalue2;
		public double unitPrice;
		public double unitRed;
		public int sum;
		public String path;
		
		@Override
		public String toString() {
			String value = "LocalCartInfo : [productName="+productName+",productId="+productId+",type="+type+",attrname1="+attrname1+",attrid1="+attrid1+
					",attrvalue1="+attrvalue1+",attrname2="+attrname2+",attrid2="+attrid2+",attrvalue2="+attrvalue2+
					",unitPrice="+unitPrice+",unitRed="+unitRed+",sum="+sum+",path="+path+"]";
			return value;
		}
	}
	
	/**
	 * One entry of the IM alarm preference, which is stored as "time:result" pairs joined by
	 * commas.
	 */
	public class IMAlarm {
		public int time;
		public int result;
		public IMAlarm(int time,int result) {
			this.time = time;
			this.result = result;
		}
		
		@Override
		public String toString() {
			return "IMAlarm [time="+time+", result="+result+"]";
		}
	}
		
	/**
	 * These strings are the actual key names in the preference store, so changing one leaves the
	 * values saved under the old name unreachable. OPERATIONS_KEY_FIRST_LOAD is used only as a
	 * prefix with a caller tag appended.
	 */
	private String OPERATIONS_KEY_USERID = "Operations_UserId";
	private String OPERATIONS_KEY_USERNAME = "Operations_UserName";
	private String OPERATIONS_KEY_TODONUM = "Operations_todonum";
	private String OPERATIONS_KEY_CARTNUM = "Operations_Cartnum";
	private String OPERATIONS_KEY_USERRED = "Operations_userRed";
	private String OPERATIONS_KEY_USERPOINT = "Operations_userPoint";
	private String OPERATIONS_KEY_USERPHOTO_HTTP_PATH = "Operations_userPhoto_http_path";
	private String OPERATIONS_KEY_FIRST_LOAD = "Operations_first_load";
	private String OPERATIONS_KEY_PHONENUMBER = "Operations_phone_number";
	private String OPERATIONS_KEY_EMAIL = "Operations_email";
	private String OPERATIONS_KEY_RECEIVE_PUSH = "Operations_receive_push";
	private String OPERATIONS_KEY_RECEIVE_PUSH_SYN = "Operations_receive_push_syn";
	private String OPERATIONS_KEY_CURRENT_DATE = "Operations_current_date";
	private String OPERATIONS_KEY_REQUEST_IM_TIMES = "Operations_request_im_times";
	private String OPERATIONS_KEY_APKVERSION_SYNCODE = "Operations_apkversion_syncode";
	private String OPERATIONS_KEY_FILTER_UPDATECODE = "Operations_filter_updatecode";
	private String OPERATIONS_KEY_IM_ALARM_TIMES = "Operations_im_alerm_times";
	private String OPERATIONS_KEY_IM_ALARMS = "Operations_im_alarms";
	private String OPERATIONS_KEY_IS_FIRST_LOAD = "Operations_is_first_load";
	
	
	/**
	 * Projection for region queries; getAreas and getAreaName read only jscode and cityname from
	 * it.
	 */
	private String[] REGION_PROJECT = new String[]{"jscode","cityname", "issbc"};
	
	/**
	 * Projection for every cart query. Its names must match the ContentValues keys used by
	 * add2LocalCart and update4LocalCart, and the column reads in getLocalCartInfo.
	 */
	private String[] LOCALCART_PROJECT = new String[]{"productname", "productid", "type", "attrname1",
								"attrid1", "attrvalue1", "attrname2", "attrid2", "attrvalue2",
								"unitprice", "unitred", "sum","path"};
	
	/**
	 * This projection has no pid column, so LifeHome objects read back have pId left null even
	 * though add2LifeHome and update4LifeHome write it.
	 */
	private String[] LIFEHOME_PROJECT = new String[]{"jscode","homename", "homeaddr",
												"hometel", "homeinfo", "longitude", 
												"latitude","ver"};
	
	private String[] KEYWORD_PROJECT = new String[]{"keyword", "time"};
	
	
	/**
	 * Built once in the private constructor and used by every preference getter and setter.
	 */
	private MyPreferenceManager mMyPreferenceManager = null;
	private static OperationsManager instance = null;
	
	private OperationsManager() {
		mMyPreferenceManager = new MyPreferenceManager(TyMarketApplication.mContext);
	}
	/**
	 * The first call builds the instance and captures whatever TyMarketApplication.mContext holds
	 * at that moment for the preference manager. Later calls return that same object.
	 */
	public static OperationsManager getInstance() {
		if(instance == null) {
			instance = new OperationsManager();
		}
		return instance;
	}
	
	
	public int getIsFirstLoad() {
		
		// setIsFirstLoad only ever writes 1, and only clearPreference removes it again.
		int ret =  mMyPreferenceManager.getInteger(OPERATIONS_KEY_IS_FIRST_LOAD);
		return ret;
		
	}
	
	public boolean setIsFirstLoad() {
		
		boolean ret =  mMyPreferenceManager.putInteger(OPERATIONS_KEY_IS_FIRST_LOAD, 1);
		return ret;
	}
	
	
	/**
	 * Unlike the other string getters, which return the stored value as is, this one maps null to
	 * "". getCartNum and logout test the result with isStringEmpty to decide whether a user is
	 * signed in.
	 */
	public String getUserId() {
		
		String value =  mMyPreferenceManager.getString(OPERATIONS_KEY_USERID);
		if(value == null) {
			value = "";
		}
		return value;
	}
	
	/**
	 * Null is refused with false, but "" is stored; logout relies on that to blank the ID.
	 */
	public boolean setUserId(String value) {
		if(value == null) {
			return false;
		}
		boolean ret =  mMyPreferenceManager.putString(OPERATIONS_KEY_USERID, value);
		return ret;
	}
	
	public String getUserName() {
		
		String value =  mMyPreferenceManager.getString(OPERATIONS_KEY_USERNAME);
		
		return value;
	}
	
	public boolean setUserName(String value) {
		if(value == null) {
			return false;
		}
		boolean ret =  mMyPreferenceManager.putString(OPERATIONS_KEY_USERNAME, value);
		return ret;
	}
	
	/**
	 * The caller's key is used directly, so ETag entries share the store with the Operations_ keys
	 * and are wiped by clearPreference.
	 */
	public String getETag(String key) {
		
		String value =  mMyPreferenceManager.getString(key);
		
		return value;
	}
	
	public boolean setETag(String key, String value) {
		// An empty key or a null value is refused, so nothing is written under an empty name.
		if(StringUtil.isStringEmpty(key)||value == null) {
			return false;
		}
		boolean ret =  mMyPreferenceManager.putString(key, value);
		return ret;
	}
	
	public int getTodoNum() {
		
		int todoNum =  mMyPreferenceManager.getInteger(OPERATIONS_KEY_TODONUM);
		
		return todoNum;
	}
	
	public boolean setTodoNum(int todoNum) {
		boolean ret =  mMyPreferenceManager.putInteger(OPERATIONS_KEY_TODONUM, todoNum);
		return ret;
	}
	
	/**
	 * When no user ID is stored, the count comes from the local cart provider. When a user is
	 * signed in, it is the counter last saved through setCartNum. Example: signed out with 3 local
	 * rows gives 3; signed in after setCartNum(5) gives 5. If the query throws, the exception is
	 * logged and the count reached so far is returned.
	 */
	public int getCartNum() {
		
		int cartnum = 0;
		
		if(StringUtil.isStringEmpty(getUserId())) {
			Cursor cursor = null;
			try {
				cursor = TyMarketApplication.mContext.getContentResolver().query(CartCst.Products.CONTENT_URI, LOCALCART_PROJECT, null, null, null);
				
				// On an empty cursor moveToFirst leaves it past the end, so the loop does not run
				// and the count stays 0.
				cursor.moveToFirst();
				
				while(cursor.isAfterLast() == false) {
					cartnum++;
					cursor.moveToNext();
				}
			} catch(Exception e) {
				Log.e(TAG, "getCartNum, e="+e.getMessage());
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		} else {
			
			cartnum =  mMyPreferenceManager.getInteger(OPERATIONS_KEY_CARTNUM);
			
		}
		
		
		return cartnum;
	}
	
	public boolean setCartNum(int num) {
		
		// Negative counts are refused; 0 is accepted, and logout and delAllCart use it to reset
		// the counter.
		if(num < 0) {
			return false;
		}
		
		boolean ret =  mMyPreferenceManager.putInteger(OPERATIONS_KEY_CARTNUM, num);
		
		return ret;
	}
	
	public String getUserRed() {
		
		String value =  mMyPreferenceManager.getString(OPERATIONS_KEY_USERRED);
		
		return value;
		
	}
	
	public boolean setUserRed(String value) {
		if(value == null) {
			return false;
		}
		
		boolean ret =  mMyPreferenceManager.putString(OPERATIONS_KEY_USERRED, value);
		
		return ret;
		
	}
	
	public int getUserPoint() {
		
		int value =  mMyPreferenceManager.getInteger(OPERATIONS_KEY_USERPOINT);
		
		return value;
	}
	
	public boolean setUserPoint(int value) {
		
		boolean ret =  mMyPreferenceManager.putInteger(OPERATIONS_KEY_USERPOINT, value);
		
		return ret;
	}
	
	public String getEmail() {
		
		String value =  mMyPreferenceManager.getString(OPERATIONS_KEY_EMAIL);
		
		return value;
	}
	
	public boolean setEmail(String value) {
		
		if(value == null) {
			return false;
		}
		
		boolean ret =  mMyPreferenceManager.putString(OPERATIONS_KEY_EMAIL, value);
		
		return ret;
	}
	
	public String getPhoneNumber() {
		
		String value =  mMyPreferenceManager.getString(OPERATIONS_KEY_PHONENUMBER);
		
		return value;
	}
	
	public boolean setPhoneNumber(String value) {
		
		if(value == null) {
			return false;
		}
		
		boolean ret =  mMyPreferenceManager.putString(OPERATIONS_KEY_PHONENUMBER, value);
		
		return ret;
	}
	
	/**
	 * The photo is kept through BitmapUtil rather than in preferences; only its remote path is a
	 * preference value.
	 */
	public Bitmap getUserPhoto() {
		
		Bitmap photo = BitmapUtil.getInstance().loadPhotoBitmap();
		
		return photo;
		
	}
	
	public boolean setUserPhoto(Bitmap value) {
		
		if(value == null) {
			return false;
		}
		
		// The result of saveUserPhoto is not checked, so true here only means that a non-null
		// bitmap was passed.
		BitmapUtil.getInstance().saveUserPhoto(value);
		
		return true;
	}
	
	public String getUserPhotoHttpPath() {
		
		String value =  mMyPreferenceManager.getString(OPERATIONS_KEY_USERPHOTO_HTTP_PATH);
		
		return value;
	}
	
	public boolean setUserPhotoHttpPath(String path) {
		
		if(path == null) {
			return false;
		}
		
		boolean ret =  mMyPreferenceManager.putString(OPERATIONS_KEY_USERPHOTO_HTTP_PATH, path);
		
		return ret;
	}
	
	public boolean setCurrentDate(String time) {
		
		if(time == null) {
			return false;
		}
		
		boolean ret =  mMyPreferenceManager.putString(OPERATIONS_KEY_CURRENT_DATE, time);
		
		return ret;
	}
	
	public String getCurrentDate() {
		
		String time =  mMyPreferenceManager.getString(OPERATIONS_KEY_CURRENT_DATE);
		
		return time;
	}
	
	public boolean setRequestIMTimes(int times) {
		
		boolean ret =  mMyPreferenceManager.putInteger(OPERATIONS_KEY_REQUEST_IM_TIMES, times);
		
		return ret;
	}
	
	public int getRequestIMTimes() {
		
		int times =  mMyPreferenceManager.getInteger(OPERATIONS_KEY_REQUEST_IM_TIMES);
		// A negative stored value is reported as 0, so callers never see a negative retry count.
		if(times < 0) {
			times = 0;
		}
		return times;
	}
	
	/**
	 * Parses the stored "time:result,time:result" string into IMAlarm objects in stored order.
	 * Example: "30:1,60:0" gives (30,1) and (60,0). If nothing is stored, it returns the two
	 * default times from TymarketConfig, each with result 0.
	 */
	public ArrayList<IMAlarm> getIMAlarms() {
		ArrayList<IMAlarm> alarmList = new ArrayList<IMAlarm>();
		String strAlarms = mMyPreferenceManager.getString(OPERATIONS_KEY_IM_ALARMS);
		if(StringUtil.isStringEmpty(strAlarms)) {
			alarmList.add(new IMAlarm(TymarketConfig.IM_DEFALUT_ALARM_FIRST,0));
			alarmList.add(new IMAlarm(TymarketConfig.IM_DEFAULT_ALARM_SECOND,0));
			// Persists the defaults in the same format, so later reads and setIMAlarms(ArrayList)
			// work on a stored value.
			setIMAlarms(TymarketConfig.IM_DEFALUT_ALARM_FIRST+","+TymarketConfig.IM_DEFAULT_ALARM_SECOND);
		} else {
			String[] alarms = strAlarms.split(",");
			for(String alarm:alarms) {
				try {
					String[] alarmArr = alarm.split(":");
					// Each entry is parsed on its own, and any failure drops just that entry.
					// Example: "30,60:0" yields only (60,0), because "30" has no second part and
					// indexing it throws.
					alarmList.add(new IMAlarm(Integer.parseInt(alarmArr[0]), Integer.parseInt(alarmArr[1])));
				} catch (Exception e) {}
			}
		}
		return alarmList;
	}
	
	/**
	 * Reads a key separate from the alarm list itself. When that key is empty, it returns the
	 * default "first,second" pair without storing it.
	 */
	public String getIMAlarmsTimes() {
		String strTimes = mMyPreferenceManager.getString(OPERATIONS_KEY_IM_ALARM_TIMES);
		if(StringUtil.isStringEmpty(strTimes)) {
			strTimes = TymarketConfig.IM_DEFALUT_ALARM_FIRST+","+TymarketConfig.IM_DEFAULT_ALARM_SECOND;
		}
		return strTimes;
	}
	
	public boolean setIMAlarmsTimes(String strTimes) {
		if(StringUtil.isStringEmpty(strTimes)) {
			return false;
		}
		
		return mMyPreferenceManager.putString(OPERATIONS_KEY_IM_ALARM_TIMES, strTimes);
	}
	
	/**
	 * Turns a comma list of times into alarm entries whose result is always 0, replacing any
	 * results stored before. Example: "30,60" becomes "30:0,60:0". The times are not checked to be
	 * numbers, so a bad one is later dropped by getIMAlarms.
	 */
	public boolean setIMAlarms(String strTimes) {
		
		if(StringUtil.isStringEmpty(strTimes)) {
			return false;
		}
		
		
		String strAlarms = "";
		
		String[] times = strTimes.split(",");
		
		for(String time:times) {
			strAlarms += time+":"+0+",";
		}
		
		if(!StringUtil.isStringEmpty(strAlarms)) {
			// Strips the trailing comma added by the loop.
			strAlarms = strAlarms.substring(0, strAlarms.length()-1);
		}
		
		return mMyPreferenceManager.putString(OPERATIONS_KEY_IM_ALARMS, strAlarms);
	}
	
	/**
	 * Unlike the String overload, this keeps each alarm's own result. A null or empty list returns
	 * false and leaves the stored string as it was.
	 */
	public boolean setIMAlarms(ArrayList<IMAlarm> alarmList) {
		if(alarmList == null || alarmList.size() == 0) {
			return false;
		}
		
		String strAlarms = "";
		
		for(IMAlarm alarm:alarmList) {
			strAlarms += alarm.time+":"+alarm.result+",";
		}
		
		
		if(!StringUtil.isStringEmpty(strAlarms)) {
			strAlarms = strAlarms.substring(0, strAlarms.length()-1);
		}
		
	
		return mMyPreferenceManager.putString(OPERATIONS_KEY_IM_ALARMS, strAlarms);
	}
	
	public boolean logout(String userId) {
		
		boolean result = false;
		String mUserId = getUserId();
		
		if(!StringUtil.isStringEmpty(mUserId)) {
			if(mUserId.equals(userId)) {
				setUserId("");
				setUserName("");
				setTodoNum(0);
				setCartNum(0);
				setEmail("");
				setPhoneNumber("");
				setUserPhotoHttpPath("");
				BitmapUtil.getInstance().deleteUserPhoto();
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Each tag gets its own key, so the tag "home" reads Operations_first_loadhome. An empty tag
	 * reports false, meaning not a first load.
	 */
	public boolean getFirstLoad(String tag) {
		
		if(StringUtil.isStringEmpty(tag)) {
			return false;
		}
		
		// the stored flag is the inverse of "first load"
		boolean result = mMyPreferenceManager.getBoolean(OPERATIONS_KEY_FIRST_LOAD+tag);
		
		return !result;
	}
	
	public boolean setFirstLoad(String tag, boolean newValue) {
		
		boolean ret = false;
		
		if(!StringUtil.isStringEmpty(tag)) {
			// Stores the inverse of newValue, so a following getFirstLoad(tag) returns newValue.
			// An empty tag writes nothing and returns false.
			ret = mMyPreferenceManager.putBoolean(OPERATIONS_KEY_FIRST_LOAD+tag, !newValue);
		}
		
		return ret;
	}
	
	public int getReceivePush() {
		int value =  mMyPreferenceManager.getInteger(OPERATIONS_KEY_RECEIVE_PUSH);
		return value;
	}
	
	public boolean setReceivePush(int value) {
		boolean ret =  mMyPreferenceManager.putInteger(OPERATIONS_KEY_RECEIVE_PUSH, value);
		return ret;
	}
	
	public boolean getReceivePushSyn() {
		boolean value =  mMyPreferenceManager.getBoolean(OPERATIONS_KEY_RECEIVE_PUSH_SYN);
		return value;
	}
	
	public boolean setReceivePushSyn(boolean value) {
		boolean ret =  mMyPreferenceManager.putBoolean(OPERATIONS_KEY_RECEIVE_PUSH_SYN, value);
		return ret;
	}
	
	public int getAPKVersionSynCode() {
		int versionSynCode =  mMyPreferenceManager.getInteger(OPERATIONS_KEY_APKVERSION_SYNCODE);
		
		return versionSynCode;
	}
	
	public boolean setAPKVersionSynCode(int versionSynCode) {
		boolean ret =  mMyPreferenceManager.putInteger(OPERATIONS_KEY_APKVERSION_SYNCODE, versionSynCode);
		return ret;
	}
	
	public int getFilterUpdateCode() {
		int updateCode =  mMyPreferenceManager.getInteger(OPERATIONS_KEY_FILTER_UPDATECODE);
		
		return updateCode;
	}
	
	public boolean setFilterUpdateCode(int filterUdatecode) {
		boolean ret =  mMyPreferenceManager.putInteger(OPERATIONS_KEY_FILTER_UPDATECODE, filterUdatecode);
		return ret;
	}
	
	/**
	 * Removes every preference value, including the user ID and any ETag entries, through the
	 * preference manager. The provider tables are left as they are.
	 */
	public void clearPreference() {
		mMyPreferenceManager.clear();
	}
	
	/**
	 * Region codes grow two characters per level, and this returns the direct children of code.
	 * Those are rows whose jscode is exactly two characters longer and starts with code. A null or
	 * empty code is treated as "01". Example: "0102" selects rows of length 6 starting with
	 * "0102". An odd-length code such as "011", or an 8-character code (size 10), returns an empty
	 * list without any query.
	 */
	public ArrayList<Areas> getAreas(String code) {
		
		if(code == null || "".equals(code) || code.length() == 0) {
			code = "01";
		}
		
		ArrayList<Areas> list = new ArrayList<Areas>();
		
		int size = code.length()+2;
		
		if(size <= 8 && size % 2 == 0) {
			Cursor cursor = null;
			
			String seletion = "length(jscode)="+size+" AND jscode like '"+code+"%'";
			
			try {
				cursor = TyMarketApplication.mContext.getContentResolver().query(RegionCst.Areas.CONTENT_URI, REGION_PROJECT, seletion, null, null);
				
				while(cursor.moveToNext()) {
					Areas ar = new Areas();
					ar.code = cursor.getString(cursor.getColumnIndex("jscode"));
					ar.name = cursor.getString(cursor.getColumnIndex("cityname"));
					list.add(ar);
				}
			} catch(Exception e) {
				Log.e(TAG, e.toString());
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Looks up cityname for successive two-character prefixes of code and joins the names, each
	 * followed by a space. With isfullname false only the whole code is looked up. With true the
	 * lookup starts at the 4-character prefix, so the top 2-character level is never included.
	 * Example: "01020304" with true queries "0102", "010203" and "01020304", giving "A B C " with
	 * a trailing space. It returns null for an odd-length code or one longer than 8 characters,
	 * and "" when nothing matches or when isfullname is true with a 2-character code.
	 */
	public String getAreaName(String code, boolean isfullname) { 
		
		if(code == null || "".equals(code) || code.length() == 0) {
			code = "01";
		}
		
		int size = code.length();
		String name = null;
		
		if(size <= 8 && size % 2 == 0) {
			name = "";
			Cursor cursor = null;
			
			int count = size;
			if(isfullname) {
				count = 4;
			}
			
			
			while(true) {
				if(count > size) {
					break;
				}
				String seletion = "jscode='"+code.substring(0, count)+"'";
				try {
					cursor = TyMarketApplication.mContext.getContentResolver().query(RegionCst.Areas.CONTENT_URI, REGION_PROJECT, seletion, null, null);
					
					while(cursor.moveToNext()) {
						String name_t = cursor.getString(cursor.getColumnIndex("cityname"));
						if(!StringUtil.isStringEmpty(name_t)) {
							// Empty names are skipped, so a missing level adds no extra space.
							name += name_t+" ";
						}
					}
				} catch(Exception e) {
					Log.e(TAG, e.toString());
				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}
				count += 2;
			}
			
		}
		
		return name;
	}
	
	/**
	 * Returns null rather than an empty list when the table is empty or the query fails, so
	 * callers must check for null. If parsing a price throws partway through, the rows built so
	 * far are returned.
	 */
	public ArrayList<LocalCartInfo> getLocalCartInfo() {
		
		Cursor cursor = null;
		
		ArrayList<LocalCartInfo> list = null;
		
		try {
			
			
			cursor = TyMarketApplication.mContext.getContentResolver().query(CartCst.Products.CONTENT_URI, LOCALCART_PROJECT, null, null, null);
			
			int len = cursor.getCount();
			
			if(len > 0) {
				list = new ArrayList<LocalCartInfo>(len);
				while(cursor.moveToNext()) {
					LocalCartInfo lci = new LocalCartInfo();
					lci.productName = cursor.getString(cursor.getColumnIndex("productname"));
					lci.productId = cursor.getString(cursor.getColumnIndex("productid"));
					lci.type = cursor.getInt(cursor.getColumnIndex("type"));
					lci.attrname1 = cursor.getString(cursor.getColumnIndex("attrname1"));
					lci.attrid1 = cursor.getString(cursor.getColumnIndex("attrid1"));
					lci.attrvalue1 = cursor.getString(cursor.getColumnIndex("attrvalue1"));
					lci.attrname2 = cursor.getString(cursor.getColumnIndex("attrname2"));
					lci.attrid2 = cursor.getString(cursor.getColumnIndex("attrid2"));
					lci.attrvalue2 = cursor.getString(cursor.getColumnIndex("attrvalue2"));
					// Prices are written as strings by add2LocalCart and update4LocalCart, so they
					// are read as strings and parsed here.
					lci.unitPrice = Double.valueOf(cursor.getString(cursor.getColumnIndex("unitprice")));
					lci.unitRed = Double.valueOf(cursor.getString(cursor.getColumnIndex("unitred")));
					lci.sum = cursor.getInt(cursor.getColumnIndex("sum"));
					lci.path = cursor.getString(cursor.getColumnIndex("path"));
					list.add(lci);
				}
			}
		} catch(Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return list;
	}
	
	/**
	 * Looks for an existing row with the same key. With none it inserts a new row; with one it
	 * adds the stored sum to the incoming one and updates; with more than one it refuses. Example:
	 * stored sum 2 and incoming sum 3 update the row to 5. A failed lookup returns false before
	 * anything is written.
	 */
	public boolean add2LocalCart(LocalCartInfo localCartInfo) {
		
		if(localCartInfo == null) {
			Log.e(TAG, " add2LocalCart param is null");
			return false;
		}
		
		String where = "productid=? AND type=? AND attrname1=? AND attrid1=? AND attrname2=? AND attrid2=?";
		
		String[] selectionArgs = new String[]{localCartInfo.productId, String.valueOf(localCartInfo.type), 
				localCartInfo.attrname1, localCartInfo.attrid1, localCartInfo.attrname2, localCartInfo.attrid2};
		
		Cursor cursor = null;
		boolean bModify = false;
		int nOldSum = 0;
		try {

			cursor = TyMarketApplication.mContext.getContentResolver().query(CartCst.Products.CONTENT_URI, LOCALCART_PROJECT, where, selectionArgs, null);
			
			int len = cursor.getCount();
			
			if(len > 1) {
				Log.e(TAG, " Product only not one");
				return false;
			} else if(len == 1) {
				Log.e(TAG, "modify");
				bModify = true;
				if(cursor.moveToFirst()) {
					nOldSum = cursor.getInt(cursor.getColumnIndex("sum"));
				}
			}
		} catch(Exception e) {
			Log.e(TAG, e.toString());
			return false;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		if(!bModify) {
			ContentValues value = new ContentValues();
			
			value.put("productname", localCartInfo.productName);
			value.put("productid", localCartInfo.productId);
			value.put("type", localCartInfo.type);
			value.put("attrname1", localCartInfo.attrname1);
			value.put("attrid1", localCartInfo.attrid1);
			value.put("attrvalue1", localCartInfo.attrvalue1);
			value.put("attrname2", localCartInfo.attrname2);
			value.put("attrid2", localCartInfo.attrid2);
			value.put("attrvalue2", localCartInfo.attrvalue2);
			value.put("unitprice", String.valueOf(localCartInfo.unitPrice));
			value.put("unitred", String.valueOf(localCartInfo.unitRed));
			value.put("sum", localCartInfo.sum);
			value.put("path", localCartInfo.path);
			
			Uri uri = TyMarketApplication.mContext.getContentResolver().insert(CartCst.Products.CONTENT_URI, value);
			
			if(uri == null) {
				Log.e(TAG, "add2LocalCart insert error");
				return false;
			}
		} else {
			
			int nNewSum = localCartInfo.sum;
			
			// The caller's object is changed in place, so after return its sum holds the combined
			// total. If that total is 0 or less, update4LocalCart deletes the row instead.
			localCartInfo.sum += nOldSum;
			
			if(!update4LocalCart(localCartInfo)) {
				Log.e(TAG, "add2LocalCart update4LocalCart error");
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns the stored sum of the first row matching the cart key, or -1 when no row matches or
	 * the query fails.
	 */
	public int getLocalCartProductItemNum(LocalCartInfo localCartInfo) {
		
		int num = -1;
		
		String where = "productid=? AND type=? AND attrname1=? AND attrid1=? AND attrname2=? AND attrid2=?";
		
		String[] selectionArgs = new String[]{localCartInfo.productId, String.valueOf(localCartInfo.type), 
				localCartInfo.attrname1, localCartInfo.attrid1, localCartInfo.attrname2, localCartInfo.attrid2};
		
		Cursor cursor = null;
		try {
			
			cursor = TyMarketApplication.mContext.getContentResolver().query(CartCst.Products.CONTENT_URI, LOCALCART_PROJECT, where, selectionArgs, null);
			
			
			
			if(cursor.moveToFirst()) {
				num = cursor.getInt(cursor.getColumnIndex("sum"));
				cursor.close();
			}
		} catch(Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return num;
	}
	
	/**
	 * Deletes only when exactly one row matches the key. It returns false for zero or several
	 * matches. If the lookup throws, the exception is just logged and the delete below still runs.
	 * Returns true only when the provider reports at least one deleted row.
	 */
	public boolean delCart(LocalCartInfo localCartInfo) {
		
		String where = "productid=? AND type=? AND attrname1=? AND attrid1=? AND attrname2=? AND attrid2=?";
		
		String[] selectionArgs = new String[]{localCartInfo.productId, String.valueOf(localCartInfo.type), 
				localCartInfo.attrname1, localCartInfo.attrid1, localCartInfo.attrname2, localCartInfo.attrid2};
		
		Cursor cursor = null;
		int nOldSum = 0;
		try {

			cursor = TyMarketApplication.mContext.getContentResolver().query(CartCst.Products.CONTENT_URI, LOCALCART_PROJECT, where, selectionArgs, null);
			
			int len = cursor.getCount();
			
			if(len > 1) {
				Log.e(TAG, " delCart Product only not one");
				return false;
			} else if(len == 1) {
				
				nOldSum = cursor.getInt(cursor.getColumnIndex("sum"));
			} else {
				Log.e(TAG, " delCart not product");
				return false;
			}
		} catch(Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		Log.w(TAG, "where:"+where);
		int ret = TyMarketApplication.mContext.getContentResolver().delete(CartCst.Products.CONTENT_URI, where, selectionArgs);
		
		if(ret > 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Clears every local cart row and resets the stored cart counter. It returns true even when
	 * nothing was deleted; that case, including an already empty table, is only logged.
	 */
	public boolean delAllCart() {
		int ret = TyMarketApplication.mContext.getContentResolver().delete(CartCst.Products.CONTENT_URI, null, null);
		
		if(ret <= 0) {
			Log.e(TAG, " delAllCart error");
		}
		
		setCartNum(0);
		
		return true;
	}
	
	/**
	 * Needs a non-null productId. A sum of 0 or less is handed to delCart, so lowering a line to
	 * zero removes it. Otherwise every column except productid is rewritten on the rows matching
	 * the key. Returns true only when at least one row changed; a missing row is not inserted.
	 */
	public boolean update4LocalCart(LocalCartInfo localCartInfo) {
		
		boolean bRet = false;
		
		if(localCartInfo.productId == null) {
			return bRet;
		}
		
		if(localCartInfo.sum <= 0) {
			bRet = delCart(localCartInfo);
			return bRet;
		}
		
		String where = "productid=? AND type=? AND attrname1=? AND attrid1=? AND attrname2=? AND attrid2=?";
		
		String[] selectionArgs = new String[]{localCartInfo.productId, String.valueOf(localCartInfo.type), 
				localCartInfo.attrname1, localCartInfo.attrid1, localCartInfo.attrname2, localCartInfo.attrid2};
		
		ContentValues value = new ContentValues();
		
		value.put("productname", localCartInfo.productName);
		value.put("type", localCartInfo.type);
		value.put("attrname1", localCartInfo.attrname1);
		value.put("attrid1", localCartInfo.attrid1);
		value.put("attrvalue1", localCartInfo.attrvalue1);
		value.put("attrname2", localCartInfo.attrname2);
		value.put("attrid2", localCartInfo.attrid2);
		value.put("attrvalue2", localCartInfo.attrvalue2);
		value.put("unitprice", String.valueOf(localCartInfo.unitPrice));
		value.put("unitred", String.valueOf(localCartInfo.unitRed));
		value.put("sum", localCartInfo.sum);
		value.put("path", localCartInfo.path);
		
		int ret = TyMarketApplication.mContext.getContentResolver().update(CartCst.Products.CONTENT_URI, value, where, selectionArgs);
		
		if(ret > 0) {
			bRet = true;
		}
		
		return bRet;
	}
	
	
	/**
	 * Returns every entry when jscode is null, "" or "01", and otherwise the entries whose pid
	 * equals jscode. Unlike getLifeHome it also reads ver. A parse failure on longitude or
	 * latitude ends the loop, and the rows built so far are returned.
	 */
	public ArrayList<LifeHome> getProvinceLifeHome(String jscode) {
	    //得到指定省下面的所有城市代表的生活家
		if(jscode == null || "".equals(jscode) || "01".equals(jscode)) {
			jscode = "*";
		}
		
		ArrayList<LifeHome> list = new ArrayList<LifeHome>();
		
		Cursor cursor = null;
		
		try {
			if(jscode.equals("*")){
		    	cursor = TyMarketApplication.mContext.getContentResolver().query(LifeHomeCst.HomePonts.CONTENT_URI, LIFEHOME_PROJECT, null, null, null);
		    }else{
		    	String where = "pid=?";
		    	String[] selectionArgs = new String[]{String.valueOf(jscode)};
		    	cursor = TyMarketApplication.mContext.getContentResolver().query(LifeHomeCst.HomePonts.CONTENT_URI, LIFEHOME_PROJECT, where, selectionArgs, null);
		    }
		    Log.d("gyp_2", "c:"+cursor.getCount());
			while(cursor.moveToNext()) {
				LifeHome lh = new LifeHome();
				lh.code = cursor.getString(cursor.getColumnIndex("jscode"));
				lh.homeName = cursor.getString(cursor.getColumnIndex("homename"));
				lh.homeAddr = cursor.getString(cursor.getColumnIndex("homeaddr"));
				lh.homeTel = cursor.getString(cursor.getColumnIndex("hometel"));
				lh.homeInfo = cursor.getString(cursor.getColumnIndex("homeinfo"));
				lh.longitude = Double.valueOf(cursor.getString(cursor.getColumnIndex("longitude")));
				lh.latitude = Double.valueOf(cursor.getString(cursor.getColumnIndex("latitude")));
				lh.ver = cursor.getString(cursor.getColumnIndex("ver"));
				list.add(lh);
				Log.d("gyp_2", "c:-----------------------");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return list;
	}
	
	
	/**
	 * Returns at most one element: only the first row whose jscode matches is read, and ver and
	 * pId are left unset. Errors are printed and yield an empty list.
	 */
	public ArrayList<LifeHome> getLifeHome(String jscode) {
		if(jscode == null || "".equals(jscode)) {
			jscode = "01";
		}
		
		ArrayList<LifeHome> list = new ArrayList<LifeHome>();
		
		Cursor cursor = null;
		
		try {
			
		    String where = "jscode=?";
		    String[] selectionArgs = new String[]{String.valueOf(jscode)};
		    cursor = TyMarketApplication.mContext.getContentResolver().query(LifeHomeCst.HomePonts.CONTENT_URI, LIFEHOME_PROJECT, where, selectionArgs, null);
			
			cursor.moveToFirst();
			
			LifeHome lh = new LifeHome();
			lh.code = cursor.getString(cursor.getColumnIndex("jscode"));
			lh.homeName = cursor.getString(cursor.getColumnIndex("homename"));
			lh.homeAddr = cursor.getString(cursor.getColumnIndex("homeaddr"));
			lh.homeTel = cursor.getString(cursor.getColumnIndex("hometel"));
			lh.homeInfo = cursor.getString(cursor.getColumnIndex("homeinfo"));
			lh.longitude = Double.valueOf(cursor.getString(cursor.getColumnIndex("longitude")));
			lh.latitude = Double.valueOf(cursor.getString(cursor.getColumnIndex("latitude")));
			list.add(lh);
			Log.d("gyp_2", "c:-----------------------");
			
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return list;
	}
	
	
	/**
	 * Refuses to insert when a row with the same jscode already exists, or when that check throws,
	 * so each code appears at most once through this method. Coordinates are stored as strings,
	 * matching how the readers parse them.
	 */
	public boolean add2LifeHome(LifeHome lifeHome) {
		
		if(lifeHome == null) {
			Log.e(TAG, " add2LifeHome param is null");
			return false;
		}
		
		String where = "jscode=?";
		
		String[] selectionArgs = new String[]{lifeHome.code};
		
		Cursor cursor = null;
		int len = 0;
		
		try {
			
			cursor = TyMarketApplication.mContext.getContentResolver().query(LifeHomeCst.HomePonts.CONTENT_URI, LIFEHOME_PROJECT, where, selectionArgs, null);
			
			len = cursor.getCount();
			
			if(len > 0) {
				Log.e(TAG, " LifeHome is already exist");
				return false;
			}
		} catch(Exception e) {
			Log.e(TAG, e.toString());
			return false;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		ContentValues value = new ContentValues();
		
		value.put("jscode", lifeHome.code);
		value.put("homename", lifeHome.homeName);
		value.put("homeaddr", lifeHome.homeAddr);
		value.put("hometel", lifeHome.homeTel);
		value.put("homeinfo", lifeHome.homeInfo);
		value.put("longitude", String.valueOf(lifeHome.longitude));
		value.put("latitude", String.valueOf(lifeHome.latitude));
		value.put("ver", lifeHome.ver);
		value.put("pid", lifeHome.pId);
		
		Uri uri = TyMarketApplication.mContext.getContentResolver().insert(LifeHomeCst.HomePonts.CONTENT_URI, value);
		
		if(uri == null) {
			Log.e(TAG, "add2LifeHome lifeHome.code="+lifeHome.code);
			return false;
		}
		
		return true;
	}
	
	/**
	 * 根据jscode删除一条该行
	 */
	public boolean delLifeHome(String jscode) {
		// A null code returns false without touching the provider; the result is true only when at
		// least one row was deleted.
		if(jscode == null) {
			return false;
		}
		boolean bRet = false;
		String where = "jscode=?";
		
		String[] selectionArgs = new String[]{jscode};
		
		int ret = TyMarketApplication.mContext.getContentResolver().delete(LifeHomeCst.HomePonts.CONTENT_URI, where, selectionArgs);
		
		if(ret <= 0) {
			Log.e(TAG, " delLifeHome code="+jscode);
		} else {
			bRet = true;
		}
		
		
		return bRet;
	}
	
	/**
	 * Returns false when nothing was deleted, including an already empty table, unlike delAllCart,
	 * which returns true in that case.
	 */
	public boolean delAllLifeHome() {
		
		boolean bRet = true;
		int ret = TyMarketApplication.mContext.getContentResolver().delete(LifeHomeCst.HomePonts.CONTENT_URI, null, null);
		
		if(ret <= 0) {
			Log.e(TAG, " delAllLifeHome error");
			bRet = false;
		}
		
		return bRet;
	}
	
	/**
	 * Matches by jscode and rewrites every column, including pid. It returns false when no row has
	 * that code and does not insert one, so new entries go through add2LifeHome.
	 */
	public boolean update4LifeHome(LifeHome lifeHome) {
		
		boolean bRet = false;
		
		if(lifeHome == null) {
			return bRet;
		}
		
		
		String where = "jscode=?";
		String[] selectionArgs = new String[]{lifeHome.code};
		
		ContentValues value = new ContentValues();
		
		value.put("jscode", lifeHome.code);
		value.put("homename", lifeHome.homeName);
		value.put("homeaddr", lifeHome.homeAddr);
		value.put("hometel", lifeHome.homeTel);
		value.put("homeinfo", lifeHome.homeInfo);
		value.put("longitude", String.valueOf(lifeHome.longitude));
		value.put("latitude", String.valueOf(lifeHome.latitude));
		value.put("ver", lifeHome.ver);
		value.put("pid", lifeHome.pId);
		
		int ret = TyMarketApplication.mContext.getContentResolver().update(LifeHomeCst.HomePonts.CONTENT_URI, value, where, selectionArgs);
		
		if(ret > 0) {
			bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * Returns up to num keywords in the provider's default order, since no sort order is passed.
	 * Example: num 3 with 5 stored rows gives the first 3. A num of 0 or less gives an empty list.
	 */
	public ArrayList<HisKeyWords> getHistoryKeyWords(int num) {
		
		ArrayList<HisKeyWords> list = new ArrayList<HisKeyWords>();
		
		Cursor cursor = null;
		
		try {
			cursor = TyMarketApplication.mContext.getContentResolver().query(CartCst.Keywords.CONTENT_URI, KEYWORD_PROJECT, null, null, null);
			
			while(cursor.moveToNext() && num > 0) {
				num--;
				HisKeyWords hkw = new HisKeyWords();
				hkw.keyWord = cursor.getString(cursor.getColumnIndex("keyword"));
				hkw.time = cursor.getLong(cursor.getColumnIndex("time"));
				
				list.add(hkw);
			}
		} catch(Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		
		return list;
		
	}
	
	/**
	 * Inserts a new keyword with the current time, or, if it already exists, updates its time so
	 * the row is marked as used again. If the existence check throws, bCreate stays true and an
	 * insert is tried.
	 */
	public boolean setHistoryKeyWords(String keywords) {
		if(StringUtil.isStringEmpty(keywords)) {
			return false;
		}
		
		boolean bCreate = true;
		
		Cursor cursor = null;
		
		String where = "keyword=?";
		String[] selectionArgs = new String[]{keywords};
		
		
		try {
			
			cursor = TyMarketApplication.mContext.getContentResolver().query(CartCst.Keywords.CONTENT_URI, KEYWORD_PROJECT, where, selectionArgs, null);
			
			int len = cursor.getCount();
			
			if(len > 0) {
				bCreate = false;
			}
		} catch(Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		
		 
		ContentValues value = new ContentValues();
		
		value.put("keyword", keywords);
		value.put("time", System.currentTimeMillis());
		
		if(bCreate) {
			Uri uri = TyMarketApplication.mContext.getContentResolver().insert(CartCst.Keywords.CONTENT_URI, value);
			
			if(uri == null) {
				Log.e(TAG, "setHistoryKeyWords keyword="+keywords);
				return false;
			}
		} else {
			int ret = TyMarketApplication.mContext.getContentResolver().update(CartCst.Keywords.CONTENT_URI, value, where, selectionArgs);
			if(ret <= 0) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Clears all stored keywords. It returns false when nothing was deleted, including an already
	 * empty table.
	 */
	public boolean delAllHistoryKeyWords() {
		
		boolean bRet = true;
		int ret = TyMarketApplication.mContext.getContentResolver().delete(CartCst.Keywords.CONTENT_URI, null, null);
		
		if(ret <= 0) {
			Log.e(TAG, " delAllHistoryKeyWords error");
			bRet = false;
		}
		
		return bRet;
	}
}
