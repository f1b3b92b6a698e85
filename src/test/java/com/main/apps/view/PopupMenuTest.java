/*
 * Checks PopupMenu, which lists a menu's items inside a PopupWindow anchored to a view. Picking a
 * row passes its item to the PopupMenuCallBack and dismisses the popup; setMenuItems and
 * setCallBack are called before show. The second test pins the window's horizontal screen position
 * for an anchor nested in padded layouts.
 */
package com.main.apps.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.dalrarel.apps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuTest {

	@Test
	public void listsTheMenuAndReportsThePickedItem() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		TextView anchor = new TextView(activity);
		activity.setContentView(anchor);
		MenuBuilder menu = new MenuBuilder(activity);
		// Item ids 11 to 13 with orders 0 to 2; the list rows follow that order.
		menu.add(0, 11, 0, "全部");
		menu.add(0, 12, 1, "风景");
		menu.add(0, 13, 2, "动漫");
		final List<MenuItem> picked = new ArrayList<MenuItem>();
		PopupMenu popupMenu = new PopupMenu(activity);
		popupMenu.setMenuItems(menu);
		popupMenu.setCallBack(new PopupMenu.PopupMenuCallBack() {
			@Override
			public boolean onMenuItemSelected(MenuItem item) {
				picked.add(item);
				return true;
			}
		});
		// Showing adds the window, so the application shadow returns it as its latest popup.
		popupMenu.show(anchor);

		PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popupMenu.isShowing());
		ListView list = (ListView) window.getContentView().findViewById(R.id.popup_menu_list);
		assertEquals(3, list.getAdapter().getCount());
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			// Each row puts its item title in the abs__title view; rows are built fresh, with no
			// recycled view.
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.abs__title);
			texts.add(title.getText().toString());
		}
		assertEquals("[全部, 风景, 动漫]", texts.toString());

		// Clicking the second row reports the item with id 12, and the popup closes.
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals(1, picked.size());
		assertEquals(12, picked.get(0).getItemId());
		assertFalse(popupMenu.isShowing());
	}

	/** The menu is centred under its anchor on the screen, also for an anchor inside a layout. */
	@Test
	public void showsUnderAnAnchorInsideALayout() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout layout = new FrameLayout(activity);
		// The left padding moves the nested anchor 100 px right of the layout's edge, which its
		// screen position must reflect.
		layout.setPadding(100, 0, 0, 0);
		FrameLayout inner = new FrameLayout(activity);
		layout.addView(inner);
		TextView anchor = new TextView(activity);
		inner.addView(anchor, new FrameLayout.LayoutParams(200, 50));
		activity.setContentView(layout);
		// Idling runs the layout pass so the anchor has its screen position before the popup is
		// shown.
		shadowOf(Looper.getMainLooper()).idle();
		MenuBuilder menu = new MenuBuilder(activity);
		menu.add(0, 11, 0, "全部");
		PopupMenu popupMenu = new PopupMenu(activity);
		popupMenu.setMenuItems(menu);
		popupMenu.show(anchor);

		int[] onScreen = new int[2];
		anchor.getLocationOnScreen(onScreen);
		View shown = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().getRootView();
		// Expected x is the anchor's centre, its left edge plus half its 200 px width, less half a
		// popup a third of the screen wide; on a 480 px screen that is left + 100 - 80, with
		// integer division.
		assertEquals(onScreen[0] + 100 - activity.getResources().getDisplayMetrics().widthPixels / 3 / 2,
				((WindowManager.LayoutParams) shown.getLayoutParams()).x);
	}
}
