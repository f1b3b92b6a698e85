/*
 * Wraps one private SharedPreferences file in static put and get helpers that lower-case every key
 * on both write and read, so Foo and foo address the same entry. Each method first calls
 * getSharedPreferences, which opens the file once and keeps it in a static field. Writers skip
 * null or empty keys, commit synchronously, and print failures instead of rethrowing them. Readers
 * check contains first and return the caller's default, or a fixed one, when the key is absent.
 * The first-start flag is stored under its key exactly as spelled, outside the lower-casing.
 */
package com.mo8.autoboot.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPrefreUtils {

	/**
	 * The first call with any Context sets this, and it is never replaced, so contexts passed
	 * later are not used to reopen the file.
	 */
	private static SharedPreferences sp = null;
	private static final String FIRST_START = "firstStart";
	private static final String ANDASHI = "andashi";

	public static void putString(Context context, String key, String value) {
		if (key == null || "".equals(key))
			return;
		getSharedPreferences(context);
		try {
			sp.edit().putString(key.toLowerCase(), value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void putBoolean(Context context, String key, Boolean value) {
		if (key == null || "".equals(key))
			return;
		getSharedPreferences(context);
		try {
			// A null Boolean fails when unboxed here. The exception is caught and only printed, so
			// nothing is written.
			sp.edit().putBoolean(key.toLowerCase(), value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void putFloat(Context context, String key, Float value) {
		if (key == null || "".equals(key))
			return;
		getSharedPreferences(context);
		try {
			sp.edit().putFloat(key.toLowerCase(), value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void putInt(Context context, String key, Integer value) {
		if (key == null || "".equals(key))
			return;
		getSharedPreferences(context);
		try {
			sp.edit().putInt(key.toLowerCase(), value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void putLong(Context context, String key, Long value) {
		if (key == null || "".equals(key))
			return;
		getSharedPreferences(context);
		try {
			sp.edit().putLong(key.toLowerCase(), value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void putAll(Context context, Map<String, Object> map) {
		if (map == null || map.size() <= 0)
			return;
		getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		// Each value is stored as its String.valueOf text whatever its type, so these entries must
		// be read back with getString. A null value becomes the text null.
		for (String key : map.keySet()) {
			if (key == null || "".equals(key))
				continue;
			try {
				editor.putString(key.toLowerCase(), String.valueOf(map.get(key)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// All entries share one editor and one commit, so every non-empty key is written in a
		// single step.
		editor.commit();
	}

	/**
	 * The key is not checked for null, so callers must pass a non-null key. A missing key gives an
	 * empty string.
	 */
	public static String getString(Context context, String key) {
		getSharedPreferences(context);
		if (!sp.contains(key.toLowerCase()))
			return "";
		return sp.getString(key.toLowerCase(), "");
	}

	public static String getString(Context context, String key, String defValue) {
		getSharedPreferences(context);
		if (!sp.contains(key.toLowerCase()))
			return defValue;
		return sp.getString(key.toLowerCase(), defValue);
	}

	public static Boolean getBoolean(Context context, String key) {
		getSharedPreferences(context);
		if (!sp.contains(key.toLowerCase()))
			return false;
		return sp.getBoolean(key.toLowerCase(), false);
	}

	public static Boolean getBoolean(Context context, String key, boolean defValue) {
		getSharedPreferences(context);
		if (!sp.contains(key.toLowerCase()))
			return defValue;
		return sp.getBoolean(key.toLowerCase(), defValue);
	}

	public static Float getFloat(Context context, String key) {
		getSharedPreferences(context);
		// Without a caller default, a missing numeric key reads as -1, so callers cannot tell a
		// stored -1 from an absent key.
		if (!sp.contains(key.toLowerCase()))
			return -1f;
		return sp.getFloat(key.toLowerCase(), -1f);
	}

	public static Float getFloat(Context context, String key, Float defValue) {
		getSharedPreferences(context);
		if (!sp.contains(key.toLowerCase()))
			return defValue;
		return sp.getFloat(key.toLowerCase(), defValue);
	}

	public static Integer getInt(Context context, String key) {
		getSharedPreferences(context);
		if (!sp.contains(key.toLowerCase()))
			return -1;
		return sp.getInt(key.toLowerCase(), -1);
	}

	public static Integer getInt(Context context, String key, Integer defValue) {
		getSharedPreferences(context);
		if (!sp.contains(key.toLowerCase()))
			return defValue;
		return sp.getInt(key.toLowerCase(), defValue);
	}

	public static Long getLong(Context context, String key) {
		getSharedPreferences(context);
		if (!sp.contains(key.toLowerCase()))
			return -1L;
		return sp.getLong(key.toLowerCase(), -1);
	}

	public static Long getLong(Context context, String key, Long defValue) {
		getSharedPreferences(context);
		if (!sp.contains(key.toLowerCase()))
			return defValue;
		return sp.getLong(key.toLowerCase(), defValue);
	}

	public static Map<String, ?> getAll(Context context) {
		getSharedPreferences(context);
		return sp.getAll();
	}

	public static void saveFirstStart(Context context, boolean firstStart) {
		getSharedPreferences(context);
		// FIRST_START is written with its mixed-case spelling, so the lower-casing getBoolean
		// cannot find it; read it with isFirstStart.
		sp.edit().putBoolean(FIRST_START, firstStart).commit();
	}

	public static boolean isFirstStart(Context context) {
		getSharedPreferences(context);
		// The default is true, so the app counts as starting for the first time until
		// saveFirstStart(false) is called.
		return sp.getBoolean(FIRST_START, true);
	}

	/**
	 * Removes the key as given (for FIRST_START) and lower-cased (for the setters' entries).
	 */
	public static void remove(Context context, String key) {
		getSharedPreferences(context);
		sp.edit().remove(key).remove(key.toLowerCase()).commit();
	}

	public static void getSharedPreferences(Context context) {
		// MODE_PRIVATE limits the file to this app.
		if (sp == null) {
			sp = context
					.getSharedPreferences(ANDASHI, Context.MODE_PRIVATE);
		}
	}
}
