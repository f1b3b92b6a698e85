/*
 * Shrinks a view to nothing about its centre over DURATION ms. When the animation ends,
 * DisplayNextView, given the activity and order, takes the next step.
 */
package com.main.apps.clear;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 缩小动画，结束时交给 DisplayNextView 按 order 做下一步
 */
public class ScaleAnimationHelper {

	private static final int DURATION = 500;

	private Context mContext;
	private int order;

	public ScaleAnimationHelper(Context context, int order) {
		this.mContext = context;
		this.order = order;
	}

	public void ScaleOutAnimation(View view) {
		// Scales from full size to 0 on both axes, pivoting at half the view's own width and
		// height.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(DURATION);
		// fillAfter keeps the view at size 0 after the end instead of springing back.
		animation.setFillAfter(true);
		// The context must be an Activity, or this cast throws ClassCastException.
		animation.setAnimationListener(new DisplayNextView((Activity) mContext, order));
		view.startAnimation(animation);
	}
}
