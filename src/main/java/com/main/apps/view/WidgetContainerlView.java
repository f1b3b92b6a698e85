/*
 * Hides content above itself and reveals it by scrolling to a negative scrollY when the user pulls
 * down while the WidgetScrollView passed to setContentView is at its top. onInterceptTouchEvent
 * claims a gesture once vertical travel passes the touch slop and beats horizontal travel.
 * onTouchEvent then moves the content through pullEvent, damped by FRICTION. On release it snaps
 * to 0 (closed) or -height (open). SmoothScrollRunnable animates those snaps one frame at a time,
 * and openPage and closePage use the same path.
 */
package com.main.apps.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.main.apps.log.Log;

/**
 * This is the layout that is revealed when user pull down ScrollView
 */
public class WidgetContainerlView extends LinearLayout {
	/**
	 * Divides finger travel into scroll distance: a 300 px drag moves the content 100 px.
	 */
	static final float FRICTION = 3.0f;
	public static final int SMOOTH_SCROLL_DURATION_MS = 200;

	private Interpolator mScrollAnimationInterpolator;
	private boolean mIsBeingDragged = false;
	private int mTouchSlop;
	private float mLastMotionY;
	private float mLastMotionX;
	/**
	 * if the scrollY less than 0, it's becoming shown;
	 */
	private boolean isExpanded = false;
	/**
	 * this flag indicate that is expanded by click
	 */
	private boolean isClickUnexpand = false;
	private float mInitialMotionX;
	private float mInitialMotionY;
	private int mInitialScrollY;
	private SmoothScrollRunnable mCurrentSmoothScrollRunnable;
	private WidgetScrollView innerScrollView;
	/**
	 * The open offset: opening scrolls to minus this value. It defaults to half the screen height
	 * and setContentHeight replaces it.
	 */
	private int height;

	public WidgetContainerlView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public WidgetContainerlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WidgetContainerlView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		// Disable the Over Scroll mode
		setOverScrollMode(View.OVER_SCROLL_NEVER);

		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		height = getResources().getDisplayMetrics().heightPixels / 2;
	}

	public void setContentView(WidgetScrollView innerScrollView) {
		this.innerScrollView = innerScrollView;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// UP and CANCEL end any drag and are never intercepted, so the child still gets its
		// release.
		if (action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// Once a drag is claimed, every later event goes to onTouchEvent instead of the child.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			if (isSmoothScrollRunning()) {
				mIsBeingDragged = true;
				break;
			}
			if (isReadyForPull()) {
				if (isClickUnexpand) {
					return true;
				}
				final float y = event.getY();
				final float x = event.getX();
				final float diff, oppositeDiff, absDiff;
				diff = y - mLastMotionY;
				int scrollY = getScrollY();
				// An upward move while fully closed is left to the child. mLastMotionY only
				// changes once a drag starts, so diff is measured from the DOWN point.
				if (diff < 0 && scrollY == 0) {
					break;
				} else if (diff > 0 && scrollY < 0) {
					// Pulling down while already open sets isExpanded, which stops pullEvent from
					// moving the content until release.
					isExpanded = true;
				}
				oppositeDiff = x - mLastMotionX;
				absDiff = Math.abs(diff);
				// With a 24 px slop, moving 30 px down and 10 px sideways starts a drag; 20 px
				// down does not.
				if (absDiff > mTouchSlop && absDiff > Math.abs(oppositeDiff)) {
					mLastMotionY = y;
					mLastMotionX = x;
					mIsBeingDragged = true;
				} else {
					Log.error(getClass(), "判断失败"+(absDiff > mTouchSlop)+"=="+(absDiff > Math.abs(oppositeDiff)));
				}

			}
			break;
		}

		case MotionEvent.ACTION_DOWN: {
			if (isSmoothScrollRunning()) {
				mIsBeingDragged = true;
				break;
			}

			if (isReadyForPull()) {
				final float y = event.getY(), x = event.getX();
				mLastMotionY = mInitialMotionY = y;
				mLastMotionX = mInitialMotionX = x;
				// Saved for pullEvent, which measures an upward drag from this starting scroll.
				mInitialScrollY = getScrollY();
				isClickUnexpand = false;
				mIsBeingDragged = false;
			}
			break;
		}
		}
		return mIsBeingDragged;
	}

	private boolean isSmoothScrollRunning() {
		return null != mCurrentSmoothScrollRunnable
				&& mCurrentSmoothScrollRunnable.isScrollRunning();
	}

	/**
	 * Pulls are allowed only while the inner scroll view is at its top; without setContentView
	 * they never start.
	 */
	private boolean isReadyForPull() {
		boolean ready = false;
		if (innerScrollView != null) {
			int yOffset = innerScrollView.getScrollY();
			if (0 == yOffset) {
				ready = true;
			}
		}
		return ready;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& event.getEdgeFlags() != 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isClickUnexpand) {
				isClickUnexpand = false;
				return true;
			}
			// A finger that ended above its start point closes the page, otherwise it opens;
			// either way the drag state is cleared first.
			if (mIsBeingDragged) {
				isExpanded = false;
				mIsBeingDragged = false;
				// 判断缩放得规则是现在手势是向上还是向下
				if (mInitialMotionY > mLastMotionY) {
					smoothScrollTo(0);
				} else {
					smoothScrollTo(-height);
				}
				return true;
			}
			break;

		case MotionEvent.ACTION_MOVE: {
			if (isClickUnexpand) {
				return true;
			}
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();
				mLastMotionX = event.getX();
				if (!isExpanded) {
					pullEvent();
				}
				return true;
			}
			break;
		}

		case MotionEvent.ACTION_DOWN: {
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = mInitialMotionX = event.getX();
				mInitialScrollY = getScrollY();
				// Consuming DOWN keeps the rest of the gesture coming to this view.
				return true;
			}
			break;
		}
		}

		return false;
	}

	private void pullEvent() {
		final int newScrollValue;
		float initialMotionValue, lastMotionValue;
		// 手势向上时以按下时的滚动位置为基准，向下时以按下位置为基准，按阻尼系数缩小
		initialMotionValue = mInitialMotionY;
		lastMotionValue = mLastMotionY;
		// For an upward move the target is the scroll at the DOWN moved by the finger's travel
		// from the DOWN point.
		if (mInitialMotionY > mLastMotionY) {
			newScrollValue = Math
					.round(mInitialScrollY + (initialMotionValue - lastMotionValue)
							/ FRICTION);
		} else {
			// A downward drag ignores the starting scroll: from closed, a 300 px pull gives -100.
			newScrollValue = Math.round((initialMotionValue - lastMotionValue)
					/ FRICTION);
		}
		setHeaderScroll(newScrollValue);
	}

	protected final void smoothScrollTo(int scrollValue) {
		smoothScrollTo(scrollValue, getPullToRefreshScrollDuration());
	}

	private final void smoothScrollTo(int scrollValue, long duration) {
		smoothScrollTo(scrollValue, duration, 0, null);
	}

	private final void smoothScrollTo(int newScrollValue, long duration,
			long delayMillis, OnSmoothScrollFinishedListener listener) {
		// Stops any earlier animation so two runnables never fight over scrollY.
		if (null != mCurrentSmoothScrollRunnable) {
			mCurrentSmoothScrollRunnable.stop();
		}

		final int oldScrollValue = getScrollY();

		// Nothing runs if already at the target, and the listener is then never called.
		if (oldScrollValue != newScrollValue) {
			if (null == mScrollAnimationInterpolator) {
				mScrollAnimationInterpolator = new DecelerateInterpolator();
			}
			mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(
					oldScrollValue, newScrollValue, duration, listener);
			// Post the runnable
			if (delayMillis > 0) {
				WidgetContainerlView.this.postDelayed(
						mCurrentSmoothScrollRunnable, delayMillis);
			} else {
				WidgetContainerlView.this.post(mCurrentSmoothScrollRunnable);
			}
		}
	}

	protected final void smoothScrollTo(int scrollValue,
			OnSmoothScrollFinishedListener listener) {
		smoothScrollTo(scrollValue, getPullToRefreshScrollDuration(), 0,
				listener);
	}

	protected int getPullToRefreshScrollDuration() {
		return SMOOTH_SCROLL_DURATION_MS;
	}

	protected final void setHeaderScroll(int value) {
		scrollTo(0, value);
	}

	final class SmoothScrollRunnable implements Runnable {
		private final Interpolator mInterpolator;
		private final int mScrollToY;
		private final int mScrollFromY;
		private final long mDuration;
		private OnSmoothScrollFinishedListener mListener;

		private boolean mContinueRunning = true;
		private boolean isRunnning = false;
		private long mStartTime = -1;
		private int mCurrentY = -1;

		public SmoothScrollRunnable(int fromY, int toY, long duration,
				OnSmoothScrollFinishedListener listener) {
			mScrollFromY = fromY;
			mScrollToY = toY;
			// Shares the DecelerateInterpolator created lazily in smoothScrollTo.
			mInterpolator = mScrollAnimationInterpolator;
			mDuration = duration;
			mListener = listener;
		}

		@Override
		public void run() {
			/**
			 * Only set mStartTime if this is the first time we're starting,
			 * else actually calculate the Y delta
			 */
			if (mStartTime == -1) {
				// The first frame only records the start time, and movement begins on the next
				// frame.
				mStartTime = System.currentTimeMillis();
			} else {

				/**
				 * Elapsed time is normalized to the range 0..1000 in long
				 * arithmetic
				 */
				long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime))
						/ mDuration;
				// Elapsed time is scaled to 0..1000: after 100 ms of 200 it is 500, i.e. 0.5.
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

				final int deltaY = Math.round((mScrollFromY - mScrollToY)
						* mInterpolator
								.getInterpolation(normalizedTime / 1000f));
				// Scrolling from 0 to -960 places mCurrentY at -960 times the interpolated
				// fraction, so it lands exactly on the target when the fraction reaches 1.
				mCurrentY = mScrollFromY - deltaY;
				setHeaderScroll(mCurrentY);
			}

			// If we're not at the target Y, keep going...
			if (mContinueRunning && mScrollToY != mCurrentY) {
				isRunnning = true;
				ViewCompat.postOnAnimation(WidgetContainerlView.this, this);
			} else {
				isRunnning = false;
				if (null != mListener) {
					mListener.onSmoothScrollFinished();
				}
			}
		}

		public boolean isScrollRunning() {
			return isRunnning;
		}

		public void stop() {
			mContinueRunning = false;
			// Removes any pending post so a stopped run does not fire again.
			removeCallbacks(this);
		}
	}

	static interface OnSmoothScrollFinishedListener {
		void onSmoothScrollFinished();
	}

	public void setContentHeight(int height) {
		this.height = height;
	}
	
	public void closePage() {
		smoothScrollTo(0);
	}
	public void openPage() {
		smoothScrollTo(-height);
	}
	
	public boolean isOpened() {
		// Any negative scroll counts as open, including a page stopped partway.
		return getScrollY() < 0;
	}
}
