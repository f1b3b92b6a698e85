package com.main.apps;

import java.lang.reflect.Field;

import android.database.sqlite.SQLiteOpenHelper;

import com.main.apps.database.DbContent;
import com.main.apps.entity.SettingInfo;

/**
 * Robolectric gives each test a new application but keeps the classes' static state: this drops the settings and
 * database singletons so that they are made again for the test's application (its own preferences and database).
 */
public class AppState {

	public static void reset() {
		clear(SettingInfo.class, "sInstance");
		SQLiteOpenHelper helper = (SQLiteOpenHelper) clear(DbContent.class, "sHelper");
		if (helper != null) {
			helper.close();
		}
	}

	/** Sets the static field to null; its value before. */
	private static Object clear(Class<?> owner, String name) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			Object value = field.get(null);
			field.set(null, null);
			return value;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
