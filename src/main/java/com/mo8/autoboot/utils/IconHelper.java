/*
 * Returns whatever the uninstall module's IconHelper returns for this context.
 */
package com.mo8.autoboot.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 自启管理的应用图标加载器：和卸载管理共用同一个按包名取图标的BitmapUtils
 */
public class IconHelper {

	public static BitmapUtils getInstance(Context context) {
		return com.dalrarel.uninstall.utils.IconHelper.getInstance(context);
	}
}
