package com.main.apps.activity;

import android.content.Context;
import android.content.Intent;

import com.main.apps.entity.ScreenAdInfo;

/**
 * The full-screen ad shown at launch.
 */
public class ScreenAdActivity extends BaseActivity {

	public static void actionScreenAd(Context context, ScreenAdInfo adInfo, boolean fromWidget) {
		Intent intent = new Intent(context, ScreenAdActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("adInfo", adInfo);
		intent.putExtra("fromWidget", fromWidget);
		context.startActivity(intent);
	}
}
