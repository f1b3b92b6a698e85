package com.main.apps.download;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.main.apps.entity.DownloadTask;

import java.io.File;

/**
 * Every start runs the downloads of the table that are not finished and not paused
 * (DownloadTaskManager); the static calls write the task's row first, so the screens show the
 * new state at once.
 */
public class DownloadService extends Service {

	/** At launch: carries on the downloads a previous run left unfinished. */
	public static void startDownload(Context context) {
		context.startService(new Intent(context, DownloadService.class));
	}

	/**
	 * Queues the task, continuing what an unfinished row of the same package has downloaded.
	 * fromUser is true for the download button, false for a web page's call.
	 */
	public static void addDownloadTask(Context context, int type, int position, DownloadTask task, boolean fromUser) {
		DownloadTask old = DownloadTask.getDownloadTask(context, type, task.packageName);
		task.type = type;
		task.position = position;
		task.state = DownloadTask.STATE_WAITING;
		if (old != null && old.state < DownloadTask.STATE_DONE) {
			task.totalSize = old.totalSize;
			task.downloadSize = old.downloadSize;
		} else {
			task.getFile().delete();
			new File(task.getFile().getPath() + ".tmp").delete();
		}
		task.save(context);
		startDownload(context);
	}

	public static void pauseDownloadTask(Context context, int type, DownloadTask task) {
		ContentValues values = new ContentValues();
		values.put(DownloadTask.STATE, DownloadTask.STATE_PAUSED);
		context.getContentResolver().update(DownloadTask.CONTENT_URI, values,
				DownloadTask.TYPE + "=? AND " + DownloadTask.PACKAGE_NAME + "=? AND " + DownloadTask.STATE + "<"
						+ DownloadTask.STATE_PAUSED,
				new String[] { String.valueOf(type), task.packageName });
		DownloadTaskManager.getInstance().pause(type, task.packageName);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DownloadTaskManager.getInstance().startUnfinished(this);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
