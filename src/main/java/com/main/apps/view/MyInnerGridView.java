/*
 * A GridView that reports the full height of all its rows instead of a scrolling window.
 */
package com.main.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在列表头部的GridView：按全部内容的高度测量，不自己滚动
 */
public class MyInnerGridView extends GridView {

	public MyInnerGridView(Context context) {
		super(context);
	}

	public MyInnerGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A huge AT_MOST height makes GridView measure and sum every row. The value is shifted
		// right by two because the top two bits of a MeasureSpec hold the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
