package com.main.apps.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.main.apps.App;
import com.main.apps.entity.DownloadTask;

import java.io.File;
import java.util.List;

/**
 * Installed and downloaded packages.
 */
public class PackageUtil {

	/** The icon and version of an .apk file. */
	public static class AppSnippet {
		public Drawable icon;
		public String versionName;
	}

	/** Reads the .apk file at the uri's path, installed or not; null when it is no package. */
	public static AppSnippet getAppSnippet(Context context, Uri uri) {
		String path = uri.getPath();
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path, 0);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		info.applicationInfo.sourceDir = path;
		info.applicationInfo.publicSourceDir = path;
		AppSnippet snippet = new AppSnippet();
		snippet.icon = info.applicationInfo.loadIcon(pm);
		snippet.versionName = info.versionName;
		return snippet;
	}

	/** Whether the installed package is one the user installed, not part of the system. */
	public static boolean isUserApp(Context context, String packageName) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
			return (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 本应用的界面是否在前台 */
	public static boolean isMarketFront() {
		ActivityManager.RunningTaskInfo task = getFrontTask();
		return task != null && App.getInstance().getPackageName().equals(task.topActivity.getPackageName());
	}

	/** 本应用在前台, 且前台任务里除了 className 还有本应用的其他界面 */
	public static boolean isAppRunFront(String className) {
		ActivityManager.RunningTaskInfo task = getFrontTask();
		return isMarketFront() && !className.equals(task.baseActivity.getClassName());
	}

	private static ActivityManager.RunningTaskInfo getFrontTask() {
		ActivityManager am = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks == null || tasks.isEmpty() ? null : tasks.get(0);
	}

	public static boolean isInstalledApk(String packageName) {
		if (packageName == null) {
			return false;
		}
		try {
			App.getInstance().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Hands the task's downloaded .apk to the system installer. */
	public static void installApk(DownloadTask task) {
		String path = Util.getDownloadedFilePath(task);
		if (path != null) {
			installApkNormal(path);
		}
	}

	/** The system installer, asked to install the .apk file at path. */
	public static void installApkNormal(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		App.getInstance().startActivity(intent);
	}

	/** Launches the installed package; the other arguments tell where the launch came from. */
	public static void startApp(int type, int position, String packageName, long from) {
		Intent intent = App.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			App.getInstance().startActivity(intent);
		}
	}

	/** The resources of an .apk file that need not be installed; null when it can't be read. */
	public static Resources getUninstalledApkResources(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
		if (info == null) {
			return null;
		}
		info.applicationInfo.sourceDir = apkPath;
		info.applicationInfo.publicSourceDir = apkPath;
		try {
			return pm.getResourcesForApplication(info.applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
