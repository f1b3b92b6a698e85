package com.mo8.appremove.adapter;

import android.view.View;
import android.widget.BaseExpandableListAdapter;

/**
 * A child row opens its expandable part when its toggle is tapped. One row is open at a time:
 * opening a row closes the one open before, tapping the open row closes it.
 */
public abstract class Mo8AbsSlideExpandListAdapter extends BaseExpandableListAdapter {

	/**
	 * Flat position of the open row, -1 when none is open.
	 */
	private int lastOpenPosition = -1;

	public abstract View getExpandToggleButton(View parent);

	public abstract View getExpandableView(View parent);

	public abstract void expand_OnClick(View view);

	/**
	 * Makes the toggle of this row open and close it. Subclasses show the expandable part of the
	 * row whose position is getLastOpenPosition() when they bind it.
	 */
	public void enableFor(View parent, final int position) {
		final View target = getExpandableView(parent);
		getExpandToggleButton(parent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (lastOpenPosition == position) {
					lastOpenPosition = -1;
					target.setVisibility(View.GONE);
				} else {
					lastOpenPosition = position;
					notifyDataSetChanged();
				}
				expand_OnClick(view);
			}
		});
	}

	public int getLastOpenPosition() {
		return lastOpenPosition;
	}

	public void setLastOpenPosition(int lastOpenPosition) {
		this.lastOpenPosition = lastOpenPosition;
	}
}
