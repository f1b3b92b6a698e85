/*
 * Loops the inherited progress ring. run() posts mStep, which adds one every 30 ms and wraps from
 * 99 to 0. The loop continues until stop() clears the flag and resets the ring to 0.
 */
package com.main.apps.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 扫描动画：TasksCompletedView 的进度环不停地转，直到 stop()。
 */
public class Scanning extends TasksCompletedView {

	private static final int FRAME_DELAY = 30;

	private int mProcess;
	private boolean mRunning;

	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			// A step that runs after stop() ends the loop instead of posting itself again.
			if (!mRunning) {
				return;
			}
			mProcess = (mProcess + 1) % 100;
			setProgress(mProcess);
			postDelayed(this, FRAME_DELAY);
		}
	};

	public Scanning(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 从 fromProcess 处开始（或继续）转动
	 */
	public void run(int fromProcess) {
		// Removed first so that a second run() does not start a second loop that would double the
		// speed.
		removeCallbacks(mStep);
		mProcess = fromProcess;
		mRunning = true;
		setProgress(mProcess);
		postDelayed(mStep, FRAME_DELAY);
	}

	public void stop() {
		mRunning = false;
		removeCallbacks(mStep);
		mProcess = 0;
		setProgress(0);
	}

	public boolean isRunning() {
		return mRunning;
	}

	public int getProcess() {
		return mProcess;
	}
}
