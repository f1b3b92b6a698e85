/*
 * Stand-in for the Huawei push SDK (com.huawei.android.pushagent.api), written for this project: the push
 * service can't be had here. requestToken answers at once as the service would: it sends this app the
 * REGISTRATION broadcast with the install's token (made once and kept), which PushEventReceiver turns into onToken.
 */
package com.huawei.android.pushagent.api;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushManager {
	public static void requestToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("huawei_push_standin", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("token", token).commit();
		}
		Intent intent = new Intent(PushEventReceiver.ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("device_token", token);
		intent.putExtra("belongId", "1");
		context.sendBroadcast(intent);
	}
}
