/*
 * Helpers for the autostart manager: stopping packages by name through the shared AppUtils, and
 * building an AppInfo from the package manager.
 */
package com.mo8.autoboot.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mo8.autoboot.model.AppInfo;

/**
 * 自启管理用到的应用工具
 */
public class AppUtils {

	/**
	 * 强行停止应用，可以是以空格分隔的多个包名
	 */
	public static void forceStopPackage(String pkgNames) {
		// Trimming and then splitting on runs of spaces handles the trailing space that
		// DisableService leaves. An empty input splits into one empty name, which is skipped.
		for (String pkgName : pkgNames.trim().split(" +")) {
			if (pkgName.length() > 0) {
				com.mo8.andashi.utils.AppUtils.forceStopPackage(pkgName);
			}
		}
	}

	public static AppInfo loadAppInfo(Context context, String pkgName) {
		// The label starts as the package name, so an unknown package still yields an AppInfo that
		// carries that name.
		AppInfo appInfo = new AppInfo();
		appInfo.setPkgName(pkgName);
		appInfo.setLabel(pkgName);
		// A missing package is not treated as an error: the partly filled AppInfo is returned.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pkgInfo = pm.getPackageInfo(pkgName, 0);
			ApplicationInfo info = pkgInfo.applicationInfo;
			if (info != null) {
				appInfo.setApkPath(info.sourceDir);
				appInfo.setDataPath(info.dataDir);
				appInfo.setLibPath(info.nativeLibraryDir);
				CharSequence label = info.loadLabel(pm);
				appInfo.setLabel(label == null ? "" : label.toString());
			}
			appInfo.setFirstInstallTime(pkgInfo.firstInstallTime);
			appInfo.setVersionName(pkgInfo.versionName);
			appInfo.setVersionCode(pkgInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return appInfo;
	}
}
