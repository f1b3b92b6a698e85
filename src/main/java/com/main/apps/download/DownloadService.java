package com.main.apps.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Downloads the market's files in the background.
 */
public class DownloadService extends Service {

	/** Resumes the downloads left unfinished. */
	public static void startDownload(Context context) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
