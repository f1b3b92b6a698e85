package com.main.apps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.avl.engine.AVLEngine;
import com.main.apps.activity.AvlActivity;

/**
 * 新安装应用扫描: has the engine scan each newly installed app and, on a finding, opens AvlActivity's
 * install view (uninstall / ignore).
 */
public class AvlInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null) {
			return;
		}
		final Context appContext = context.getApplicationContext();
		final String pkgName = intent.getData().getSchemeSpecificPart();
		new Thread() {
			@Override
			public void run() {
				Bundle data = AVLEngine.ScanInstallApp(appContext, pkgName);
				if (data != null) {
					AvlActivity.actionActivity(appContext, 1, true, data, 0);
				}
			}
		}.start();
	}
}
