package com.dalrarel.uninstall.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.mo8.andashi.utils.AppIconLoader;

/**
 * One BitmapUtils for app icons: display(view, packageName or apk path) loads the icon through
 * AppIconLoader.
 */
public class IconHelper {

	private static BitmapUtils instance;

	public static synchronized BitmapUtils getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapUtils(context);
			instance.configDownloader(new AppIconLoader());
		}
		return instance;
	}
}
