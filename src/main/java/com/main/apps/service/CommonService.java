package com.main.apps.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Work the app does in the background, one action letter an intent: "g" at every launch, "u" adds the
 * home-screen shortcuts, "i" shows a pushed message.
 */
public class CommonService extends IntentService {

	public CommonService() {
		super("CommonService");
	}

	public static void actionCommonService(Context context, String action) {
		actionCommonService(context, action, null);
	}

	public static void actionCommonService(Context context, String action, Bundle extras) {
		Intent intent = new Intent(context, CommonService.class);
		intent.putExtra("action", action);
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
