package com.main.apps.log;

/**
 * The app's log: one tag for the app, the class name in front of each line.
 */
public class Log {
	private static final String TAG = "dalrarel";

	public static void debug(Class<?> clazz, String msg) {
		android.util.Log.d(TAG, clazz.getSimpleName() + ": " + msg);
	}

	public static void error(Class<?> clazz, String msg) {
		android.util.Log.e(TAG, clazz.getSimpleName() + ": " + msg);
	}
}
