/*
 * Toast helpers: two delegate to the shared andashi ToastUtils, while showShort builds a plain
 * system toast directly.
 */
package com.mo8.autoboot.view;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showShortToast(Context ctx, String content) {
		com.mo8.andashi.view.ToastUtils.showShortToast(ctx, content);
	}

	public static void showShort(Context ctx, String content) {
		// Unlike showShortToast, this does not go through the shared helper.
		Toast.makeText(ctx, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 新安装应用被自动禁止自启时的提示，显示时间较长
	 */
	public static void showToastInstallForbid(Context ctx, String content) {
		com.mo8.andashi.view.ToastUtils.showToast(ctx, content);
	}
}
