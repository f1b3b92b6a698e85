/*
 * Opens an installed app or an app's detail page for a push message or web link, starting both
 * from the application context.
 */
package com.main.apps.push;

import android.content.Intent;

import com.main.apps.App;
import com.main.apps.activity.AppDetailActivity;
import com.main.apps.entity.AppInfo;
import com.main.apps.log.StatisticsUtil;
import com.main.apps.util.PackageUtil;

/**
 * 推送和网页打开应用、应用详情
 */
public class PushUtil {

	public static boolean isAppInstalled(String pkgname) {
		return PackageUtil.isInstalledApk(pkgname);
	}

	/**
	 * 打开已安装的应用
	 */
	public static void openApp(long statsTarget, String pkgname, boolean log) {
		// A package that is not installed or has no launcher activity yields no intent, so the
		// method returns without starting anything or logging.
		Intent sIntent = App.getInstance().getPackageManager().getLaunchIntentForPackage(pkgname);
		if (sIntent == null) {
			return;
		}
		// NEW_TASK is required because the start comes from the application context, not from an
		// activity.
		sIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		App.getInstance().startActivity(sIntent);
		if (log) {
			StatisticsUtil.getInstance().addPushOpenAppLog(statsTarget, pkgname, false);
		}
	}

	/**
	 * 打开应用详情
	 */
	public static void openAppDetail(long statsTarget, String pkgname, String appId, String title, int priority) {
		AppInfo sAppInfo = new AppInfo();
		// appId must be a decimal number; parseLong throws NumberFormatException for anything
		// else, null included.
		sAppInfo.sId = Long.parseLong(appId);
		sAppInfo.packageName = pkgname;
		sAppInfo.title = title;
		sAppInfo.from = statsTarget;
		AppDetailActivity.actionAppDetailActivity(App.getInstance(), 0, sAppInfo);
	}
}
