/*
 * Stand-in for the Umeng push SDK (com.umeng.message), written for this project: the push service can't be had
 * here. Registration gives this install a local registration id; messages are delivered to the app's
 * UmengBaseIntentService by sending it an intent with the message in the extra "body".
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent sInstance;
	private final Context mContext;
	private String mChannel;
	private Class<? extends UmengBaseIntentService> mServiceClass;

	private PushAgent(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent(context);
		}
		return sInstance;
	}

	public static void sendSoTimeout(Context context, int seconds) {
	}

	public void setMessageChannel(String channel) {
		mChannel = channel;
	}

	public void enable(IUmengRegisterCallback callback) {
		String id = UmengRegistrar.register(mContext);
		if (callback != null) {
			callback.onRegistered(id);
		}
	}

	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> serviceClass) {
		mServiceClass = serviceClass;
	}

	public Class<? extends UmengBaseIntentService> getPushIntentServiceClass() {
		return mServiceClass;
	}
}
