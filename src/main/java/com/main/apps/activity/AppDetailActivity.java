package com.main.apps.activity;

import android.content.Context;
import android.content.Intent;

import com.main.apps.entity.AppInfo;

/**
 * One app of the market: its details and its download / open button.
 */
public class AppDetailActivity extends BaseActivity {

	public static void actionAppDetailActivity(Context context, int from, AppInfo appInfo) {
		Intent intent = new Intent(context, AppDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("from", from);
		intent.putExtra("appInfo", appInfo);
		context.startActivity(intent);
	}
}
