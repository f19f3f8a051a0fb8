/*
 * Thin wrapper over one named private SharedPreferences file; instances come only from
 * getPreferences because the constructor is private.
 */
package com.jaldezo.monitor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class AppPreferences {
	private SharedPreferences preferences;

	private AppPreferences(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public static AppPreferences getPreferences(Context context, String name) {
		return new AppPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	public String getStringPreferences(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void saveStringPreferences(String key, String value) {
		// commit writes synchronously, blocking the calling thread until the file is written; its
		// success result is discarded, as in saveBooleanPreferences.
		preferences.edit().putString(key, value).commit();
	}

	public boolean getBooleanPreferences(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void saveBooleanPreferences(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
