// Stand-in for the Huawei push SDK's PushEventReceiver (com.huawei.android.pushagent.api), which is not
// available here: it turns the push broadcasts the app's receiver is declared for into onToken / onPushMsg /
// onEvent, so a push can be sent to the app locally with an ordinary broadcast.
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushEventReceiver extends BroadcastReceiver {
	public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
	public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
	public static final String ACTION_PLUGIN_RESPONSE = "com.huawei.android.push.plugin.RESPONSE";

	public enum Event {
		NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action)) {
			onToken(context, extras.getString("device_token"), extras);
		} else if (ACTION_RECEIVE.equals(action)) {
			onPushMsg(context, extras.getByteArray("msg_data"), extras);
		} else if (ACTION_CLICK.equals(action)) {
			onEvent(context, Event.NOTIFICATION_OPENED, extras);
		} else if (ACTION_PLUGIN_RESPONSE.equals(action)) {
			onEvent(context, Event.PLUGINRSP, extras);
		}
	}

	public void onToken(Context context, String token, Bundle extras) {
	}

	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		return false;
	}

	public void onEvent(Context context, Event event, Bundle extras) {
	}
}
