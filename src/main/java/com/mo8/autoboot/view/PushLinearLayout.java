/*
 * A LinearLayout with only the constructor used for XML inflation; it adds no behavior of its own.
 */
package com.mo8.autoboot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 自启管理页面的内容区
 */
public class PushLinearLayout extends LinearLayout {

	public PushLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
