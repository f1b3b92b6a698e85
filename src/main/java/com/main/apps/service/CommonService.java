/*
 * Handles background actions one intent at a time on the IntentService worker thread, choosing by
 * the "action" extra: "g" refreshes the saved book list, "u" adds the clean and speed-up shortcuts
 * once, and "i" posts a pushed message as a notification. Callers go through actionCommonService,
 * which merges any extras into the same intent. A missing or unknown action does nothing.
 */
package com.main.apps.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.dalrarel.apps.R;
import com.main.apps.activity.MainActivity;
import com.main.apps.activity.PhoneClearManager;
import com.main.apps.activity.PhoneSpeedUpActivity;
import com.main.apps.entity.SettingInfo;
import com.main.apps.net.HttpController;

/**
 * Work the app does in the background, one action letter an intent: "g" at every launch, "u" adds the
 * home-screen shortcuts, "i" shows a pushed message.
 */
public class CommonService extends IntentService {

	/**
	 * A fixed id, so each new pushed message replaces the previous notification instead of
	 * stacking with it.
	 */
	private static final int NOTIFY_PUSH_MESSAGE = 1001;

	public CommonService() {
		// Names the worker thread; intents queue and run on it one after another.
		super("CommonService");
	}

	public static void actionCommonService(Context context, String action) {
		actionCommonService(context, action, null);
	}

	public static void actionCommonService(Context context, String action, Bundle extras) {
		Intent intent = new Intent(context, CommonService.class);
		intent.putExtra("action", action);
		// putExtras copies the bundle's keys next to "action", so a bundle carrying its own
		// "action" key would overwrite it.
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getStringExtra("action");
		if ("g".equals(action)) {
			HttpController.getInstance().getBookUrlList(null);
		} else if ("u".equals(action)) {
			addTwoShortcut();
		} else if ("i".equals(action)) {
			showPushMessage(intent.getStringExtra("message"));
		}
	}

	/** The clean and speed-up shortcuts on the home screen, added once. */
	private void addTwoShortcut() {
		// The flag is saved only after both broadcasts have been sent, so a run cut short before
		// the save adds the shortcuts again.
		if (SettingInfo.getInstance().isAddedTwoShortcut) {
			return;
		}
		addShortcut(PhoneClearManager.actionPhoneClearManagerForIntent(this), R.string.shortcut_clear,
				R.drawable.ic_shortcut_clear);
		Intent speedUp = new Intent(this, PhoneSpeedUpActivity.class);
		speedUp.putExtra("fromShortcut", true);
		addShortcut(speedUp, R.string.shortcut_speedup, R.drawable.ic_shortcut_speedup);
		SettingInfo.getInstance().isAddedTwoShortcut = true;
		SettingInfo.getInstance().save();
	}

	private void addShortcut(Intent target, int name, int icon) {
		// The launcher starts a shortcut's target with ACTION_MAIN, which replaces any action the
		// target already had.
		target.setAction(Intent.ACTION_MAIN);
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(name));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, icon));
		// "duplicate" false asks the launcher not to add a second shortcut with the same name.
		intent.putExtra("duplicate", false);
		sendBroadcast(intent);
	}

	/** A pushed message as a notification; a tap opens the app. */
	private void showPushMessage(String message) {
		Intent open = new Intent(this, MainActivity.class);
		// setFlags replaces any earlier flags; NEW_TASK is needed because a service has no task to
		// start the activity in.
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open.putExtra("fromNotification", true);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every push notification share one pending
		// intent, updated to the latest extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message)
				.setTicker(message)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_PUSH_MESSAGE,
				builder.build());
	}
}
