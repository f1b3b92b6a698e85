package com.main.apps.util;

import android.app.ActivityManager;
import android.content.Context;

import com.main.apps.App;

import java.util.List;

/**
 * Installed and downloaded packages.
 */
public class PackageUtil {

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
}
