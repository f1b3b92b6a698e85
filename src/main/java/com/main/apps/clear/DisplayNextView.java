/*
 * Listens for the end of an animation and runs one follow-up step, chosen by the order number
 * given at construction. For KEY_SECONDPAGE it posts a runnable to the speed-up screen's progress
 * view. That runnable then calls finishSpeed on the screen. Other orders do nothing.
 */
package com.main.apps.clear;

import android.app.Activity;
import android.view.animation.Animation;

import com.main.apps.activity.PhoneSpeedUpActivity;

public class DisplayNextView implements Animation.AnimationListener {
	int order;
	/**
	 * Cleared on the first end callback so that later ones are ignored.
	 */
	boolean end = true;
	Activity ac;
	Object obj;

	public DisplayNextView(Activity ac, int order) {
		this.ac = ac;
		this.order = order;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		if (end) { // to make sure the function is called once
			end = false;
			System.out.println("onAnimationEnd>>>>>>>>>>>>>>>>>>>");
			doSomethingOnEnd(order);
		}
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void doSomethingOnEnd(int _order) {
		switch (_order) {
		case Constant.KEY_SECONDPAGE:
			((PhoneSpeedUpActivity)ac).speedUpProgressView.post(new SwapViews());
			break;

		default:
			break;
		}
	}

	private final class SwapViews implements Runnable {
		public void run() {
			switch (order) {
			case Constant.KEY_SECONDPAGE:
				((PhoneSpeedUpActivity)ac).finishSpeed();
				break;

			default:
				break;
			}

		}
	}
}
