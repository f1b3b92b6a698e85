package com.main.apps.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.message.UmengBaseIntentService;

/**
 * Receives Umeng push messages and hands each to CommonService, as a Huawei push message is.
 */
public class UMengPushIntentService extends UmengBaseIntentService {

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("body");
		if (message == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("message", message);
		bundle.putBoolean("offlinemsg", false);
		CommonService.actionCommonService(context, "i", bundle);
	}
}
