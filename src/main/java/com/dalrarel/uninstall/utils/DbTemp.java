/*
 * Provides one shared xUtils DbUtils handle for a database seeded from a bundled asset. On the
 * first call it copies the asset named by db_file_name into the app cache directory as db_name,
 * unless that file already exists, then opens it with transactions enabled. Later calls return the
 * same handle. deleteDbTempUtils drops the handle and deletes the cached file, so the next
 * getDbUtils copies the asset again.
 */
package com.dalrarel.uninstall.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class DbTemp {

	private static DbUtils instance = null;

	private static final String db_name = "temp123";
	private static final String db_file_name = "temp";

	/**
	 * Assigned only inside the !inited branch of getDbUtils, which deleteDbTempUtils also relies
	 * on to find the file.
	 */
	private static File db_path = null;
	private static boolean inited = false;

	public synchronized static DbUtils getDbUtils(Context context) {

		if (instance != null) {
			return instance;
		}
		if (!inited) {
			db_path = context.getCacheDir();

			File db = new File(db_path + "/" + db_name);
			// A failed copy is logged and its partial file deleted; inited is still set, so the
			// database is opened anyway.
			if (!db.exists()) {// 如果已经存在就不进行复制了.节约效率

				BufferedInputStream in = null;
				BufferedOutputStream os = null;

				try {
					if (!db_path.exists()) {
						db_path.mkdirs();
					}
					in = new BufferedInputStream(context.getAssets().open(
							db_file_name));

					os = new BufferedOutputStream(
							new FileOutputStream(db, false));

					byte[] buffer = new byte[4096];
					int len = 0;
					while ((len = in.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
					os.flush();

				} catch (Throwable ex) {
					LogUtils.e(ex.getMessage(), ex);
					db.delete();// 不留下复制了一半的数据库
				} finally {
					IOUtils.closeQuietly(in);
					IOUtils.closeQuietly(os);
				}
			}
			inited = true;
		}
		// Opened at version 14 with a listener that does nothing when the stored version differs,
		// so no migration runs.
		instance = DbUtils.create(context, db_path.getPath(), db_name, 14,
				new DbUtils.DbUpgradeListener() {

					@Override
					public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {

					}
				});

		instance.configAllowTransaction(true);

		return instance;
	}

	public synchronized static void deleteDbTempUtils() {
		instance = null;
		inited = false;

		// With inited reset to false, the next getDbUtils recopies the asset into this path.
		File db = new File(db_path + "/" + db_name);
		if (db.exists()) {
			db.delete();
		}
	}
}
