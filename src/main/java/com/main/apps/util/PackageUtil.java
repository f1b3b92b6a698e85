package com.main.apps.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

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
}
