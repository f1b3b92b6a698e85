package com.mo8.andashi.utils;

import android.content.Context;

/**
 * The application context the andashi tools work in.
 */
public class AndashiEnviroment {

	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

}
