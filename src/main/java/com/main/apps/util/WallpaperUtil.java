/*
 * Sets the bitmap as the device wallpaper through WallpaperManager. Any exception is logged and
 * returned as false instead of being thrown.
 */
package com.main.apps.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.main.apps.log.Log;

/**
 * 设置桌面壁纸，较慢，在工作线程中调用
 */
public class WallpaperUtil {

	public static boolean setWallPaper(Context context, Bitmap bitmap) {
		try {
			WallpaperManager.getInstance(context).setBitmap(bitmap);
			return true;
		} catch (Exception e) {
			Log.error(WallpaperUtil.class, "setWallPaper: " + e);
			return false;
		}
	}
}
