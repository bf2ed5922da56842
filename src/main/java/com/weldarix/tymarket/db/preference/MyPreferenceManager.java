package com.weldarix.tymarket.db.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings, kept in one private SharedPreferences file. Absent keys read as
 * null, 0 or false; each put returns whether the value was saved.
 */
public class MyPreferenceManager {
	private static final String PREFERENCE_NAME = "tymarket_preference";

	private SharedPreferences mPreferences;

	public MyPreferenceManager(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return mPreferences.getString(key, null);
	}

	/**
	 * A null value removes the key.
	 */
	public boolean putString(String key, String value) {
		return mPreferences.edit().putString(key, value).commit();
	}

	public int getInteger(String key) {
		return mPreferences.getInt(key, 0);
	}

	public boolean putInteger(String key, int value) {
		return mPreferences.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return mPreferences.getBoolean(key, false);
	}

	public boolean putBoolean(String key, boolean value) {
		return mPreferences.edit().putBoolean(key, value).commit();
	}

	public void clear() {
		mPreferences.edit().clear().commit();
	}
}
