/*
 * Wraps org.json parsing and lookups so that failures come back as fixed fallback values instead
 * of exceptions: null for objects, arrays and booleans, -100 for ints, -101 for doubles and
 * ErrorCode.RESPONSE_REFLEXERROR_STRING for strings. Every getter first checks the key through
 * havekey, then catches JSONException and logs it only when TymarketConfig.SHOW_DEBUG_LOG is on.
 * jsonObjToBean feeds these getters to ReflectUtil, which copies JSON values into a bean's fields
 * by field name and treats the int and double fallbacks as "leave the field unchanged".
 */
package com.weldarix.tymarket.util;

import android.util.Log;

import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.protocol.ErrorCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class JSONParseUtil {
	public static final String TAG = "JSONParseUtil";
	/**
	 * 单例
	 * 
	 */
	private static JSONParseUtil instance = null;

	/**
	 * Lazily creates the single shared instance on first call; the class holds no per-call state.
	 */
	public static JSONParseUtil getInstance() {
		if (instance == null) {
			instance = new JSONParseUtil();
		}
		return instance;
	}

	private JSONParseUtil() {
	}

	/**
	 * 将jsonStr字符串转化为JSONObject格式
	 * 
	 * @param jsonStr
	 * @return
	 */
	public JSONObject complieJSONObject(String jsonStr) {
		// Returns null both when the text looks like an array and when parsing fails. Example:
		// "[]" is only two chars, so isJsonArray says no and it reaches the JSONObject
		// constructor, which rejects it.
		JSONObject jsonObj = null;
		if (isJsonArray(jsonStr)) {
			Log.e(TAG, "complieObject : jsonStr is not JSONObject format");
			jsonObj = null;
		} else {
			try {
				jsonObj = new JSONObject(jsonStr);
			} catch (JSONException e) {
				if (TymarketConfig.SHOW_DEBUG_LOG) {
					Log.e(TAG, "complieObject : " + e.getMessage() + " jsonStr is" + jsonStr);
				}
			}
		}
		return jsonObj;
	}

	/**
	 * 将jsonStr字符串转化为JSONArray格式
	 * 
	 * @param jsonStr
	 * @return
	 */
	public JSONArray complieJSONArray(String jsonStr) {
		JSONArray jsonArray = null;
		// "[]" and text with leading or trailing spaces fail the isJsonArray check, so they return
		// null without a parse attempt; that "not an array" log is written whatever the debug flag
		// says.
		if (isJsonArray(jsonStr)) {
			try {
				jsonArray = new JSONArray(jsonStr);
			} catch (JSONException e) {
				if (TymarketConfig.SHOW_DEBUG_LOG) {
					Log.e(TAG, "complieArray : " + e.getMessage() + " jsonStr is" + jsonStr);
				}
			}
		} else {
			Log.e(TAG, "complieObject : jsonStr is not JSONArray format");
			jsonArray = null;
		}
		return jsonArray;
	}

	/**
	 * 从jsonObj中取出key对应的JSONObject类型值
	 * 
	 * @param jsonObj
	 * @param key
	 * @return
	 */
	public JSONObject getJsonObject(JSONObject jsonObj, String key) {
		JSONObject object = null;
		if (havekey(jsonObj, key)) {
			try {
				object = jsonObj.getJSONObject(key);
			} catch (JSONException e) {
				if (TymarketConfig.SHOW_DEBUG_LOG) {
					Log.e(TAG, "getJsonObject : " + e.getMessage() + " jsonObj is" + jsonObj);
				}
			}
		}
		return object;
	}

	private boolean isJsonArray(String jsonStr) {
		boolean flag = true;
		// Only a surface test on the exact first and last characters plus a length above two, so
		// "[]" and " [1]" both count as not an array.
		if (jsonStr == null || (!(jsonStr.length() > 2 && jsonStr.startsWith("[") && jsonStr.endsWith("]")))) {
			flag = false;
		}
		return flag;
	}

	public JSONObject[] getJsonObjects(JSONArray jsonArray, String key) {
		if (jsonArray != null) {
			int size = jsonArray.length();
			JSONObject[] objs = new JSONObject[size];
			// On the first element that is not an object, or lacks an object under key, the loop
			// stops; the array keeps its full length and the remaining slots stay null. Example:
			// [{"a":{}}, 5, {"a":{}}] with key "a" gives [obj, null, null].
			for (int i = 0; i < size; i++) {
				try {
					if (key == null) {
						objs[i] = jsonArray.getJSONObject(i);
					} else {
						objs[i] = jsonArray.getJSONObject(i).getJSONObject(key);
					}
				} catch (JSONException e) {
					if(TymarketConfig.SHOW_DEBUG_LOG){
						Log.e(TAG,"getJsonObjects : " + e.getMessage() + " jsonArray is" + jsonArray);						
					}
					break;
				}
			}
			return objs;
		} else {
			return null;
		}
	}

	public JSONObject[] getJsonObjects(JSONArray jsonArray) {
		if (jsonArray != null) {
			return getJsonObjects(jsonArray, null);
		} else {
			return null;
		}
	}

	private boolean havekey(JSONObject jsonObj, String key) {
		if (jsonObj == null)
			return false;
		return jsonObj.has(key);
	}

	/**
	 * @param jsonObj
	 * @param key
	 * @return 找不到返回-100
	 */
	public int getInt(JSONObject jsonObj, String key) {
		// -100 doubles as "missing", so a stored value of -100 can't be told from an absent key;
		// ReflectUtil.dealFieldSetData skips int fields that get -100.
		int result = -100;
		if (havekey(jsonObj, key)) {
			try {
				result = jsonObj.getInt(key);
			} catch (JSONException e) {
				if(TymarketConfig.SHOW_DEBUG_LOG){
					Log.e(TAG, "getInt :" + e.getMessage() + ", jsonObj = " + jsonObj);	
				}
			}
		}
		return result;
	}

	public String getString(JSONObject jsonObj, String key) {
		String result = ErrorCode.RESPONSE_REFLEXERROR_STRING;
		if (havekey(jsonObj, key)) {
			try {
				result = jsonObj.getString(key);
			} catch (JSONException e) {
				if(TymarketConfig.SHOW_DEBUG_LOG){
					Log.e(TAG, "getString :" + e.getMessage() + ", jsonObj = " + jsonObj);
				}				
			}
		}
		return result;
	}

	public Boolean getBoolean(JSONObject jsonObj, String key) {
		Boolean result = null;
		if (havekey(jsonObj, key)) {
			try {
				result = jsonObj.getBoolean(key);
			} catch (JSONException e) {
				if(TymarketConfig.SHOW_DEBUG_LOG){
					Log.e(TAG, "getBoolean :" + e.getMessage() + ", jsonObj = " + jsonObj);
				}
			}
		}
		return result;
	}

	public double getDouble(JSONObject jsonObj, String key) {
		double result = -101d;
		if (havekey(jsonObj, key)) {
			try {
				result = jsonObj.getDouble(key);
			} catch (JSONException e) {
				if(TymarketConfig.SHOW_DEBUG_LOG){
					Log.e(TAG, "getDouble :" + e.getMessage() + ", jsonObj = " + jsonObj);					
				}
			}
		}
		return result;
	}



	// 用JSON对象生成对应的数据对象
	public synchronized void jsonObjToBean(Object beanObj, final JSONObject jsonObj) {
		// Runs ReflectUtil in its set-data mode: for each supported field it asks this listener
		// for a value keyed by the bare field name. Float and byte fields always get null here.
		// The method is synchronized on the shared instance, so concurrent calls run one at a
		// time.
		ReflectUtil parseJsonToBean = new ReflectUtil(new ReflectUtil.DataInputToMeListner() {

			@Override
			public String getString(String fieldName, ReflectUtil.Sign anntation) {
				String s = dealFieldName(fieldName);
				return JSONParseUtil.getInstance().getString(jsonObj, s);
			}

			@Override
			public Integer getInteger(String fieldName, ReflectUtil.Sign anntation) {
				String s = dealFieldName(fieldName);
				return JSONParseUtil.getInstance().getInt(jsonObj, s);
			}

			@Override
			public Boolean getBoolean(String fieldName, ReflectUtil.Sign anntation) {
				String s = dealFieldName(fieldName);
				return JSONParseUtil.getInstance().getBoolean(jsonObj, s);
			}

			@Override
			public Float getFloat(String fieldName, ReflectUtil.Sign anntation) {
				return null;
			}

			@Override
			public Double getDouble(String fieldName, ReflectUtil.Sign anntation) {
				String s = dealFieldName(fieldName);
				return JSONParseUtil.getInstance().getDouble(jsonObj, s);
			}

			@Override
			public Byte getByte(String fieldName, ReflectUtil.Sign anntation) {
				dealFieldName(fieldName);
				return null;
			}
			
			private String dealFieldName(String fieldName){
				// ReflectUtil passes class name plus field name, e.g. "com.a.Goods.price"; the
				// last dot segment "price" is the JSON key. A name made only of dots splits to an
				// empty array and is returned whole.
				String[] splits = fieldName.split("\\.");
				if(splits.length != 0){
					return splits[splits.length-1];
				}
				return fieldName;
			}

		});
		parseJsonToBean.execute(beanObj);
	}

}
