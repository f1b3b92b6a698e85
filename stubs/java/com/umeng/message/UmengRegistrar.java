/* Stand-in for the Umeng push SDK's registrar (see PushAgent): the registration id is made once and kept. */
package com.umeng.message;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class UmengRegistrar {
	private static final String PREFS = "umeng_push_standin";

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("registration_id", "");
	}

	static String register(Context context) {
		String id = getRegistrationId(context);
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs(context).edit().putString("registration_id", id).commit();
		}
		return id;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
