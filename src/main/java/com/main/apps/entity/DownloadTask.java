/*
 * Maps download rows to fields and back. query reads every column of the matching rows through the
 * content resolver, and the two static lookups filter it by type and package or by state. save
 * writes all columns with an update and falls back to an insert. convert builds a new task from a
 * market app, leaving type, state and sizes for the caller to set.
 */
package com.main.apps.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * One download, a row of DbContent's download table reached through CONTENT_URI; a row is known by
 * its type (3 apps, 4 the from -3 list) and package. States below 4 are running, 4 paused, 5
 * done, 6 installing.
 */
public class DownloadTask {
	/**
	 * Every read and write of the table, here and in the download package, goes through this URI.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.dalrarel.apps.download/download");

	/**
	 * Ordered so that "state < STATE_PAUSED" selects the running rows; the selections here and in
	 * the download package depend on this order.
	 */
	public static final int STATE_WAITING = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_DONE = 5;

	/**
	 * Column names; query and save use the same names, so a rename must change both.
	 */
	public static final String TYPE = "type";
	public static final String SID = "sid";
	public static final String PACKAGE_NAME = "pkgname";
	public static final String TITLE = "title";
	public static final String URL = "url";
	public static final String ICON_URL = "icon";
	public static final String VERSION_CODE = "version_code";
	public static final String FROM = "from_id";
	public static final String POSITION = "position";
	public static final String TOTAL_SIZE = "total_size";
	public static final String DOWNLOAD_SIZE = "download_size";
	public static final String STATE = "state";

	public int type;
	public long sId;
	public String packageName;
	public String title;
	public String url;
	public String iconUrl;
	public int versionCode;
	public long from;
	public int position;
	public long totalSize;
	public long downloadSize;
	public int state;

	public static DownloadTask getDownloadTask(Context context, int type, String packageName) {
		ArrayList<DownloadTask> tasks = query(context, TYPE + "=? AND " + PACKAGE_NAME + "=?",
				new String[] { String.valueOf(type), String.valueOf(packageName) });
		// Several matching rows would return only the first, in the provider's order, since query
		// gives no sort order.
		return tasks.isEmpty() ? null : tasks.get(0);
	}

	/** The tasks below state 4: queued, or running when the app last stopped. */
	public static ArrayList<DownloadTask> getUnfinishedTasks(Context context) {
		return query(context, STATE + "<?", new String[] { String.valueOf(STATE_PAUSED) });
	}

	public static DownloadTask convert(AppInfo info) {
		// Copies the app's fields; type, totalSize, downloadSize and state stay 0 until the caller
		// sets them.
		DownloadTask task = new DownloadTask();
		task.sId = info.sId;
		task.packageName = info.packageName;
		task.title = info.title;
		task.url = info.apkUrl;
		task.iconUrl = info.imageUrl;
		task.versionCode = info.versionCode;
		task.from = info.from;
		task.position = info.position;
		return task;
	}

	/** Where the finished .apk lies: a folder on external storage, one file per package. */
	public File getFile() {
		// Package a.b gives dalrarel/download/a.b.apk under the storage root; while downloading,
		// the same path plus ".tmp" is written.
		return new File(Environment.getExternalStorageDirectory(), "dalrarel/download/" + packageName + ".apk");
	}

	/** Writes the whole row, replacing the one of the same type and package. */
	public void save(Context context) {
		ContentValues values = new ContentValues();
		values.put(TYPE, type);
		values.put(SID, sId);
		values.put(PACKAGE_NAME, packageName);
		values.put(TITLE, title);
		values.put(URL, url);
		values.put(ICON_URL, iconUrl);
		values.put(VERSION_CODE, versionCode);
		values.put(FROM, from);
		values.put(POSITION, position);
		values.put(TOTAL_SIZE, totalSize);
		values.put(DOWNLOAD_SIZE, downloadSize);
		values.put(STATE, state);
		// update returns the number of changed rows; 0 means there is no row for this type and
		// package, so one is inserted.
		if (context.getContentResolver().update(CONTENT_URI, values, TYPE + "=? AND " + PACKAGE_NAME + "=?",
				new String[] { String.valueOf(type), packageName }) == 0) {
			context.getContentResolver().insert(CONTENT_URI, values);
		}
	}

	private static ArrayList<DownloadTask> query(Context context, String selection, String[] args) {
		ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
		Cursor c = context.getContentResolver().query(CONTENT_URI, null, selection, args, null);
		// A null cursor gives an empty list, which getDownloadTask turns into null.
		if (c == null) {
			return tasks;
		}
		while (c.moveToNext()) {
			DownloadTask task = new DownloadTask();
			task.type = c.getInt(c.getColumnIndex(TYPE));
			task.sId = c.getLong(c.getColumnIndex(SID));
			task.packageName = c.getString(c.getColumnIndex(PACKAGE_NAME));
			task.title = c.getString(c.getColumnIndex(TITLE));
			task.url = c.getString(c.getColumnIndex(URL));
			task.iconUrl = c.getString(c.getColumnIndex(ICON_URL));
			task.versionCode = c.getInt(c.getColumnIndex(VERSION_CODE));
			task.from = c.getLong(c.getColumnIndex(FROM));
			task.position = c.getInt(c.getColumnIndex(POSITION));
			task.totalSize = c.getLong(c.getColumnIndex(TOTAL_SIZE));
			task.downloadSize = c.getLong(c.getColumnIndex(DOWNLOAD_SIZE));
			task.state = c.getInt(c.getColumnIndex(STATE));
			tasks.add(task);
		}
		c.close();
		return tasks;
	}
}
