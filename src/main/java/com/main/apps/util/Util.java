package com.main.apps.util;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.main.apps.App;
import com.main.apps.entity.DownloadTask;
import com.main.apps.entity.SettingInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class Util {

	/** The distribution channel, from the manifest's UMENG_CHANNEL meta-data. */
	public static String getChannel() {
		try {
			ApplicationInfo info = App.getInstance().getPackageManager()
					.getApplicationInfo(App.getInstance().getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			return meta == null ? null : meta.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Whether the app may still ask to become a device administrator. */
	public static boolean isCanDeviceActive() {
		return !SettingInfo.getInstance().isDeviceRegisterAdmin;
	}

	/** Milliseconds since the device booted. */
	public static long getDeviceRunTime() {
		return SystemClock.elapsedRealtime();
	}

	public static Display getScreenDisplay(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	public static DisplayMetrics getScreenSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		getScreenDisplay(context).getMetrics(dm);
		return dm;
	}

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getBrandName() {
		return Build.BRAND == null ? "" : Build.BRAND;
	}

	public static String getAppVersion() {
		try {
			return App.getInstance().getPackageManager()
					.getPackageInfo(App.getInstance().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String formatFileSize(long size) {
		return Formatter.formatFileSize(App.getInstance(), size);
	}

	/** Opens the url in whatever app handles it; false when none does. */
	public static boolean openUrl(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The text XOR-ed with the key's bytes, in Base64, for the statistics log. */
	public static String encryptString(String text, String key) {
		byte[] data = text.getBytes();
		byte[] k = key.getBytes();
		for (int i = 0; i < data.length && k.length > 0; i++) {
			data[i] ^= k[i % k.length];
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static void loadImage(String url, ImageView imageView, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/** Percent of the task downloaded, 0 while its size is unknown. */
	public static int getDownloadProgress(DownloadTask task) {
		return task.totalSize > 0 ? (int) (task.downloadSize * 100 / task.totalSize) : 0;
	}

	/** The finished .apk of the task, null until it is downloaded. */
	public static String getDownloadedFilePath(DownloadTask task) {
		File file = task.getFile();
		return file.exists() ? file.getPath() : null;
	}

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The memory the system has available, in bytes. */
	public static long getAvailMem(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.availMem;
	}

	/** The device's memory in bytes, as the system reports it beside the available memory. */
	public static long getTotalMemory() {
		ActivityManager am = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.totalMem;
	}

	/** part as a whole percentage of total, from 0 to 100. */
	public static int computeProgress(long part, long total) {
		if (total <= 0) {
			return 0;
		}
		return (int) Math.max(0, Math.min(100, part * 100 / total));
	}

	/** Downloads an .apk a web page links to, with the system's download manager. */
	public static void downloadApk(Context context, String url) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}
