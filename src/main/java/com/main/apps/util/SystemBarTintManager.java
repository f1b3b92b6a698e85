/*
 * Lays a colour strip under a translucent status bar. The constructor checks the window's
 * translucent-status flag and, when it is set, adds a hidden view of the status bar's height to
 * the top of the decor view. The two setters then show the strip and set its background. When the
 * flag was not set, both setters do nothing.
 */
package com.main.apps.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏着色：窗口为半透明状态栏时，在状态栏下方铺一块颜色（SystemBarTint 的用法）
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class SystemBarTintManager {
	private boolean mStatusBarAvailable;
	private View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		Window win = activity.getWindow();
		// Read once, at construction: setting the translucent flag on the window later never
		// creates the strip.
		mStatusBarAvailable = (win.getAttributes().flags
				& WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
		if (mStatusBarAvailable) {
			int height = 0;
			int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			// Height stays 0 when the platform has no such dimension, so the strip then takes no
			// space even when enabled.
			if (resId > 0) {
				height = activity.getResources().getDimensionPixelSize(resId);
			}
			mStatusBarTintView = new View(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, height);
			params.gravity = Gravity.TOP;
			mStatusBarTintView.setLayoutParams(params);
			mStatusBarTintView.setVisibility(View.GONE);
			((ViewGroup) win.getDecorView()).addView(mStatusBarTintView);
		}
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		if (mStatusBarAvailable) {
			mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public void setStatusBarTintResource(int res) {
		if (mStatusBarAvailable) {
			mStatusBarTintView.setBackgroundResource(res);
		}
	}
}
