package com.mo8.andashi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The expandable list of the system-app page. Its group header may be made clickable or not.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

	private boolean isHeaderGroupClickable = true;

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With isHeaderGroupClickable false a tap on a group header never reaches the listener and
	 * never collapses the group.
	 */
	public void setOnGroupClickListener(final OnGroupClickListener onGroupClickListener, boolean isHeaderGroupClickable) {
		this.isHeaderGroupClickable = isHeaderGroupClickable;
		super.setOnGroupClickListener(onGroupClickListener);
	}

	@Override
	public boolean performItemClick(android.view.View v, int position, long id) {
		if (!isHeaderGroupClickable
				&& getPackedPositionType(getExpandableListPosition(position)) == PACKED_POSITION_TYPE_GROUP) {
			return true;
		}
		return super.performItemClick(v, position, id);
	}
}
