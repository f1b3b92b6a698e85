/*
 * Records usage events through a lazily created singleton; every public add method passes an event
 * name and its values to record, which writes them as one debug line in the app log.
 */
package com.main.apps.log;

/**
 * Usage statistics: each event is recorded as one line of the app's log.
 */
public class StatisticsUtil {
	private static StatisticsUtil sInstance;

	/**
	 * synchronized so that two threads calling at once cannot each create an instance.
	 */
	public static synchronized StatisticsUtil getInstance() {
		if (sInstance == null) {
			sInstance = new StatisticsUtil();
		}
		return sInstance;
	}

	/**
	 * Joins the event name and each value with single spaces; for example, record("openView", 3L,
	 * 42L) logs "openView 3 42", and a call with no values logs the name alone.
	 */
	private void record(String event, Object... values) {
		StringBuilder sb = new StringBuilder(event);
		for (Object value : values) {
			sb.append(' ').append(value);
		}
		Log.debug(StatisticsUtil.class, sb.toString());
	}

	public void addOpenMarketViewLog(long view, long id) {
		record("openView", view, id);
	}

	public void addOpenMarketViewLog(String view, long id) {
		record("openView", view, id);
	}

	public void addWallpaperDetailLog(int action) {
		record("wallpaperDetail", action);
	}

	public void addPushTokenLog(String token) {
		record("pushToken", token);
	}

	public void addPushOpenAppLog(long id, String pkg, boolean installed) {
		record("pushOpenApp", id, pkg, installed);
	}

	public void addPushOpenUrlLog(long id, String url) {
		record("pushOpenUrl", id, url);
	}

	public void addPushClickBackLog(long view, long from) {
		record("pushClickBack", view, from);
	}

	public void addForbidApp(String pkg, boolean auto) {
		record("forbidApp", pkg, auto);
	}

	public void addAllowApp(String pkg) {
		record("allowApp", pkg);
	}

	public void addPhoneSpeedUpLog() {
		record("phoneSpeedUp");
	}

	public void addPhoneClearLog() {
		record("phoneClear");
	}

	/**
	 * Only the package goes into the line; info is taken but not written, as in the two methods
	 * below.
	 */
	public void addHideApp(String pkg, Object info) {
		record("hideApp", pkg);
	}

	public void addRecycleApp(String pkg, Object info) {
		record("recycleApp", pkg);
	}

	public void addThoroughDeleteApp(String pkg, Object info) {
		record("thoroughDeleteApp", pkg);
	}
}
