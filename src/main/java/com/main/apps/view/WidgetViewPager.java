/*
 * A ViewPager that passes only certain swipes to its pages. On the last page, a sideways swipe
 * past the touch slop with little vertical motion goes to the page's child; elsewhere moves are
 * intercepted.
 */
package com.main.apps.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class WidgetViewPager extends ViewPager {
	private int tempX;
	private int mWindowWidth;
	private int mTouchSlop;
	private int mScrollWidth;

	public WidgetViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 设置缓存的page数量
		setOffscreenPageLimit(0);
		// 获取屏幕的宽度
		mWindowWidth = context.getResources().getDisplayMetrics().widthPixels;
		// 获得响应滑动的最小距离
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 设置一个滑动的最小宽度
		mScrollWidth = mWindowWidth / 4;
	}

	public WidgetViewPager(Context context) {
		super(context);
		setOffscreenPageLimit(0);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCurrentItem(int item) {
		// An out-of-range page index is ignored.
		if (item >= 0 && item < getAdapter().getCount()) {
			super.setCurrentItem(item);
		}
	}

	private int downX;
	private int downY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) ev.getRawX();
			int deltaY = (int) ev.getRawY() - downY;
			// With a 16 px slop on the last page, dx 40 and dy 20 returns false, so the child
			// scrolls; dy 48 or more intercepts.
			return (Math.abs(downX - moveX) <= mTouchSlop)
					|| (Math.abs(deltaY) >= (3 * mTouchSlop))
					|| getCurrentItem() != getAdapter().getCount() - 1;
		case MotionEvent.ACTION_DOWN:
			// Records the DOWN point in raw screen coordinates, then falls through so the pager
			// also sees the DOWN.
			downY = downX = tempX = (int) ev.getRawX();
			downY = (int) ev.getRawY();
		default:
			return super.onInterceptTouchEvent(ev);
		}
	}

}
