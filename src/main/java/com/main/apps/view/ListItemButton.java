package com.main.apps.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The small action button of a list row (and the download button of a detail page), in the
 * colours of what it does.
 */
public class ListItemButton extends Button {

	public ListItemButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Orange: an action that stops something (forbid, turn off).
	 */
	public void setAutoBootStyle() {
		setBackgroundColor(0xFFFF8A00);
		setTextColor(Color.WHITE);
	}

	/**
	 * Blue: an action that allows or turns something on. A non-zero textColor replaces the white
	 * text.
	 */
	public void setNormalStyle(int textColor) {
		setBackgroundColor(0xFF3C8DDE);
		setTextColor(textColor != 0 ? textColor : Color.WHITE);
	}

	/**
	 * Green, for the main button of a detail page.
	 */
	public void setDetailStyle() {
		setBackgroundColor(0xFF35A84A);
		setTextColor(Color.WHITE);
	}
}
