/*
 * Sets up the alarm that makes DisableReceiver run the re-disabling of forbidden apps' receivers.
 */
package com.mo8.autoboot.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.mo8.autoboot.receiver.DisableReceiver;

public class AlarmManagerUtils {
	public static final String ACTION_DISABLE_PACKAGES = "com.mo8.autoboot.action_disable_packages";

	/**
	 * 定时（每小时）通知DisableReceiver重新禁用已禁止应用的自启；重复调用只会替换同一个闹钟
	 */
	public static void startDisableService(Context context) {
		Intent intent = new Intent(ACTION_DISABLE_PACKAGES);
		intent.setClass(context, DisableReceiver.class);
		// Request code 0 with an explicit receiver class yields the same PendingIntent on each
		// call, and FLAG_UPDATE_CURRENT refreshes it in place.
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device, and an inexact alarm may be batched by the
		// system; the first firing comes one interval after this call.
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
				AlarmManager.INTERVAL_HOUR, operation);
	}
}
