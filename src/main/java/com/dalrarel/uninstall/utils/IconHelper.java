package com.dalrarel.uninstall.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.mo8.andashi.utils.AppIconLoader;

/**
 * One BitmapUtils for app icons: display(view, packageName or apk path) loads the icon through
 * AppIconLoader. It keeps its own disk cache, so its downloader is not shared with other loaders.
 */
public class IconHelper {

	private static BitmapUtils instance;

	public static synchronized BitmapUtils getInstance(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			instance = new BitmapUtils(app, app.getCacheDir().getAbsolutePath() + "/app_icons");
			instance.configDownloader(new AppIconLoader());
		}
		return instance;
	}
}
