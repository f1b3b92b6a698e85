/*
 * A Preference subclass with only the XML-inflation constructor, so preference XML can name it.
 */
package com.main.apps.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * 关于页的设置项
 */
public class MPreference extends Preference {

	public MPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
