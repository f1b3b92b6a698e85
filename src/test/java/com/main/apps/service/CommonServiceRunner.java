package com.main.apps.service;

import android.content.Intent;

import org.robolectric.Robolectric;

/** Runs one of CommonService's intents on the calling thread, as its worker thread would. */
public class CommonServiceRunner {

	public static void run(Intent intent) {
		Robolectric.buildService(CommonService.class, intent).create().get().onHandleIntent(intent);
	}
}
