package com.main.apps.entity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.main.apps.App;

/**
 * The app's settings and counters, kept in SharedPreferences under the names of the public fields.
 */
public class SettingInfo {
	private static final String PREFS = "setting_info";
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static SettingInfo sInstance;

	public int shownGuide;
	public int strtAppCount;
	public int simAvailableActionCount;
	public int autoSoftCheckUpdateCount;
	public long userActiveTimeCount;
	public boolean isDeviceRegisterAdmin;
	public boolean isAddedTwoShortcut;
	/** 回收站的彻底删除真正移除应用（否则只删去回收站中的记录） */
	public boolean isDeleteDisableApp = true;
	/** 省流量: images are loaded from the cache only. */
	public boolean provinceTraffic;
	public String pushTag;
	public String umengPushToken;
	/** The book list as the server sent it (a JSON array). */
	public String bookUrl;
	public long lastCheckAppUpdateTime;
	/** Hours the device must have run before the home-screen shortcuts are added. */
	public long shortcutDelayTime = 24;
	/** 市场服务器地址（如 http://host:port），HttpController的请求都发往这里 */
	public String serverUrl;

	public static synchronized SettingInfo getInstance() {
		if (sInstance == null) {
			sInstance = new SettingInfo();
			sInstance.load();
		}
		return sInstance;
	}

	private static SharedPreferences prefs() {
		return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private void load() {
		SharedPreferences sp = prefs();
		try {
			for (Field f : getClass().getFields()) {
				if (Modifier.isStatic(f.getModifiers()) || !sp.contains(f.getName())) {
					continue;
				}
				Class<?> t = f.getType();
				if (t == int.class) {
					f.setInt(this, sp.getInt(f.getName(), 0));
				} else if (t == long.class) {
					f.setLong(this, sp.getLong(f.getName(), 0));
				} else if (t == boolean.class) {
					f.setBoolean(this, sp.getBoolean(f.getName(), false));
				} else if (t == String.class) {
					f.set(this, sp.getString(f.getName(), null));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void save() {
		SharedPreferences.Editor editor = prefs().edit();
		try {
			for (Field f : getClass().getFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				Class<?> t = f.getType();
				if (t == int.class) {
					editor.putInt(f.getName(), f.getInt(this));
				} else if (t == long.class) {
					editor.putLong(f.getName(), f.getLong(this));
				} else if (t == boolean.class) {
					editor.putBoolean(f.getName(), f.getBoolean(this));
				} else if (t == String.class) {
					editor.putString(f.getName(), (String) f.get(this));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		editor.commit();
	}

	/** The automatic update check runs at most once a day. */
	public boolean isCanCheckAppUpdate() {
		return System.currentTimeMillis() - lastCheckAppUpdateTime > DAY;
	}

	public long getShortcutDelayTime() {
		return shortcutDelayTime;
	}

	public String getBookUrl() {
		return bookUrl;
	}
}
