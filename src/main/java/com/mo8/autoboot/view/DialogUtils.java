/*
 * Wraps a plain Dialog made for the given context and exposes only whether it is showing.
 */
package com.mo8.autoboot.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 自启管理页面的对话框
 */
public class DialogUtils {
	private Dialog dialog;

	public DialogUtils(Context context) {
		dialog = new Dialog(context);
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}
}
