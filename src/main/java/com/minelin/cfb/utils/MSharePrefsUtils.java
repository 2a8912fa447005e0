/*
 * Thin static wrappers that read and write string, boolean and int values in one private
 * SharedPreferences file, fetched anew from the passed Context on every call. Ints can be read,
 * but there is no int writer.
 */
package com.minelin.cfb.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 共享配置工具类. All keys live in one preferences file.
 */
public class MSharePrefsUtils {

	private static final String PREFS_NAME = "cfb_prefs";

	private static SharedPreferences getPrefs(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return the stored value, or null when the key is absent
	 */
	public static String getStringPrefs(String key, Context context) {
		return getPrefs(context).getString(key, null);
	}

	public static boolean getBooleanPrefs(String key, Context context, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	/**
	 * @return the stored value, or 0 when the key is absent
	 */
	public static int getIntPrefs(String key, Context context) {
		// A stored 0 looks the same as an absent key.
		return getPrefs(context).getInt(key, 0);
	}

	public static void storePrefs(String key, String value, Context context) {
		// commit writes synchronously and blocks the calling thread until done; its success flag
		// is ignored.
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void storePrefs(String key, boolean value, Context context) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}
}
