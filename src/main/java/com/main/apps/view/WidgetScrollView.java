/*
 * A ScrollView subclass with the code and XML constructors that adds no behaviour of its own.
 */
package com.main.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * WidgetContainerlView 里的滚动内容，滚到顶部时容器才可下拉
 */
public class WidgetScrollView extends ScrollView {

	public WidgetScrollView(Context context) {
		super(context);
	}

	public WidgetScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
