/*
 * Stand-in for the Huawei push SDK (com.huawei.android.pushagent.api), written for this project: the push
 * service can't be had here.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {
	public static void requestToken(Context context) {
	}
}
