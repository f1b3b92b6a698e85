/*
 * Opens market.db through one lazily created SQLiteOpenHelper and gives each table a nested class
 * holding its name, CREATE statement and queries. getDb is synchronized and returns that helper's
 * writable database. The helper is built on the first call from App.getInstance, so App.onCreate
 * must have run. The helper creates every table in TABLES when the file is first made.
 * ScreenAdInfo keeps at most one row; UpdateAppInfo counts and lists its rows as AppInfo entities;
 * AppInfo clears a package from the update table.
 */
package com.main.apps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.main.apps.App;

import java.util.ArrayList;

/**
 * The market's own database: one nested class a table.
 */
public class DbContent {
	private static final String DB_NAME = "market.db";
	/**
	 * SQLiteOpenHelper runs onCreate only for a new file and onUpgrade when this number rises;
	 * tables added to TABLES reach existing databases only through the latter.
	 */
	private static final int DB_VERSION = 1;
	private static DbHelper sHelper;

	/** Each table's CREATE statement. */
	private static final String[] TABLES = {
			ScreenAdInfo.CREATE,
			DownloadTask.CREATE,
			UpdateAppInfo.CREATE,
	};

	public static synchronized SQLiteDatabase getDb() {
		if (sHelper == null) {
			sHelper = new DbHelper(App.getInstance());
		}
		// The helper keeps the opened database, so repeated calls return the same connection.
		return sHelper.getWritableDatabase();
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The helper calls this inside its own transaction, so a failing statement leaves none
			// of the tables created.
			for (String sql : TABLES) {
				db.execSQL(sql);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** The screen ad the server sent last: at most one row. */
	public static class ScreenAdInfo {
		static final String TABLE = "screen_ad";
		static final String CREATE = "CREATE TABLE " + TABLE + " (adImageUrl TEXT, adAppID INTEGER, adID INTEGER,"
				+ " adCID INTEGER, title TEXT, adUrl TEXT)";

		public String adImageUrl;
		public long adAppID;
		public long adID;
		public long adCID;
		public String title;
		public String adUrl;

		/** The stored ad, or null when there is none. */
		public static ScreenAdInfo getItems() {
			// Limit "1" reads just the first row; save keeps at most one row, so that row is the
			// stored ad.
			Cursor c = getDb().query(TABLE, null, null, null, null, null, null, "1");
			try {
				if (!c.moveToFirst()) {
					return null;
				}
				ScreenAdInfo info = new ScreenAdInfo();
				info.adImageUrl = c.getString(c.getColumnIndexOrThrow("adImageUrl"));
				info.adAppID = c.getLong(c.getColumnIndexOrThrow("adAppID"));
				info.adID = c.getLong(c.getColumnIndexOrThrow("adID"));
				info.adCID = c.getLong(c.getColumnIndexOrThrow("adCID"));
				info.title = c.getString(c.getColumnIndexOrThrow("title"));
				info.adUrl = c.getString(c.getColumnIndexOrThrow("adUrl"));
				return info;
			} finally {
				// The finally block closes the cursor on every path, the early null return
				// included.
				c.close();
			}
		}

		/** Replaces the stored ad with this one. */
		public void save() {
			ContentValues values = new ContentValues();
			values.put("adImageUrl", adImageUrl);
			values.put("adAppID", adAppID);
			values.put("adID", adID);
			values.put("adCID", adCID);
			values.put("title", title);
			values.put("adUrl", adUrl);
			SQLiteDatabase db = getDb();
			// Delete and insert commit together, so the table holds only the new row afterwards.
			db.beginTransaction();
			try {
				db.delete(TABLE, null, null);
				db.insert(TABLE, null, values);
				db.setTransactionSuccessful();
			} finally {
				// If an exception skips setTransactionSuccessful, endTransaction rolls back both
				// the delete and the insert.
				db.endTransaction();
			}
		}
	}

	/** The downloads, one row a type and package (entity.DownloadTask), reached through DownloadProvider. */
	public static class DownloadTask {
		static final String TABLE = "download";
		/**
		 * _id is AUTOINCREMENT; DownloadProvider appends the new row's id to the uri it returns
		 * from insert.
		 */
		static final String CREATE = "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
				+ " sid INTEGER, pkgname TEXT, title TEXT, url TEXT, icon TEXT, version_code INTEGER, from_id INTEGER,"
				+ " position INTEGER, total_size INTEGER, download_size INTEGER, state INTEGER)";
	}

	/** Installed apps the market has a newer version of. */
	public static class UpdateAppInfo {
		static final String TABLE = "update_app";
		static final String CREATE = "CREATE TABLE " + TABLE + " (sId INTEGER, packageName TEXT, title TEXT,"
				+ " versionName TEXT, versionCode INTEGER, apkUrl TEXT, imageUrl TEXT)";

		public static int getUpdateCount() {
			// COUNT(*) yields one row; the 0 fallback covers a cursor with none.
			Cursor c = getDb().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
			try {
				return c.moveToFirst() ? c.getInt(0) : 0;
			} finally {
				c.close();
			}
		}

		public static ArrayList<com.main.apps.entity.AppInfo> getItems() {
			ArrayList<com.main.apps.entity.AppInfo> list = new ArrayList<com.main.apps.entity.AppInfo>();
			// Rows come ordered by title; an empty table gives an empty list, never null.
			Cursor c = getDb().query(TABLE, null, null, null, null, null, "title");
			try {
				while (c.moveToNext()) {
					com.main.apps.entity.AppInfo info = new com.main.apps.entity.AppInfo();
					info.sId = c.getLong(c.getColumnIndexOrThrow("sId"));
					info.packageName = c.getString(c.getColumnIndexOrThrow("packageName"));
					info.title = c.getString(c.getColumnIndexOrThrow("title"));
					info.versionName = c.getString(c.getColumnIndexOrThrow("versionName"));
					info.versionCode = c.getInt(c.getColumnIndexOrThrow("versionCode"));
					info.apkUrl = c.getString(c.getColumnIndexOrThrow("apkUrl"));
					info.imageUrl = c.getString(c.getColumnIndexOrThrow("imageUrl"));
					list.add(info);
				}
			} finally {
				c.close();
			}
			return list;
		}
	}

	/** The market's records of installed apps. */
	public static class AppInfo {
		/** An uninstalled app has no update to offer any more. */
		public static void deleteUninstalledAppInfo(String pkgName) {
			// Deletes every update row with that package name; when there is none, nothing
			// changes.
			getDb().delete(UpdateAppInfo.TABLE, "packageName=?", new String[] { pkgName });
		}
	}
}
