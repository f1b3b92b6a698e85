/*
 * Shows a popup list of menu items and reports the tapped item through a callback. The constructor
 * inflates the layout, wraps it in a PopupWindow and attaches an inner adapter. setMenuItems fills
 * that adapter. show sizes the window from the screen width and opens it just below the anchor. A
 * tap on a row closes the window, then passes the row's item to the PopupMenuCallBack set with
 * setCallBack.
 */
package com.main.apps.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.main.apps.entity.BaseEntity;
import com.main.apps.entity.OnLineWallpaperType;
import com.main.apps.util.Util;
import com.dalrarel.apps.R;

import java.util.ArrayList;

public class WallpaperPopupMenu {
	public static final int STYLE_POPUP_UP = 1;
	public static final int STYLE_POPUP_DOWN = 1 << 1;

	private View mContentView;
	private PopupWindow mPopupWindow;
	private ListAdapter mListAdapter;
	private Context mContext;
	private ListView mListView;
	private PopupMenuCallBack mCallBack;

	public WallpaperPopupMenu(Context context) {
		this.mContext = context;
		mContentView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_popup_menu, null);
		mPopupWindow = new PopupWindow(mContentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable plus outside-touchable and focusable lets the PopupWindow close on
		// a touch outside it and receive key events such as back.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mListAdapter = new ListAdapter(mContext);
		mListView = (ListView) mContentView.findViewById(R.id.popup_menu_list);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setAdapter(mListAdapter);
	}

	public void setCallBack(PopupMenuCallBack callback) {
		mCallBack = callback;
	}

	/**
	 * The adapter keeps this very list, not a copy, so later changes to it show up at the next
	 * redraw; null yields zero rows.
	 */
	public void setMenuItems(ArrayList<BaseEntity> datas) {
		mListAdapter.addAll(datas);
	}

	/**
	 * 在锚点视图下方显示菜单
	 */
	public synchronized void show(View anchor) {
		// Both sizes come from the screen width. On a 1080 px screen menuWidth is 360, so the
		// popup is 360 px minus 5 dp wide (345 at density 3) and 720 px tall.
		int menuWidth = mContext.getResources().getDisplayMetrics().widthPixels / 3 ;
		int menuHeight = menuWidth * 2;
		mPopupWindow.setWidth(menuWidth - Util.dip2px(mContext, 5));
		mPopupWindow.setHeight(menuHeight);

		// 获取默认每个item的高度，这里是写死的
		float defaultPixel = mContentView.getResources().getDimension(R.dimen.menu_default_height);
		// 根据当前的item个数，来算高度
		int popGeight = (int) defaultPixel * mListAdapter.getCount();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0],
				location[1] + anchor.getHeight());
		// 默认下边是够高度了，除非item个数太多了
		int measureHeight = popGeight;
		boolean onTop = false;
		// 判断是向上弹出还是向下弹出
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;
		// Pops upward when the list is taller than the space below the anchor less one action bar
		// height.
		onTop = measureHeight > dyBottom - mContext.getResources().getDimension(R.dimen.abs__action_bar_default_height);
		
		int popupY;
		int popupX = anchor.getLeft() + anchor.getWidth() / 2 - menuWidth / 2;// 默认居中
		if (onTop) {
			if (measureHeight <= dyTop) {
				popupY = anchorRect.top - measureHeight;
			}
		} else {
			popupY = anchorRect.bottom;
		}
		// The placement ignores the values above: x is two thirds of the screen width and y is the
		// anchor's bottom edge on screen. A 1080 px wide screen and an anchor at y 200 that is 100
		// px tall give (720, 300).
		mPopupWindow.showAtLocation(mContentView, Gravity.NO_GRAVITY,
				Util.getScreenSize(mContext).widthPixels*2/3, location[1] + anchor.getHeight());
	}
	
	public boolean isShowing() {
		return mPopupWindow == null ? false : mPopupWindow.isShowing();
	}

	public void setAnimationStyle(int style) {
	}

	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	class ListAdapter extends BaseAdapter {

		private ArrayList<BaseEntity> datas = new ArrayList<BaseEntity>();

		private Context mContext;
		private LayoutInflater mLayoutInflater;

		public ListAdapter(Context context) {
			this.mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);
		}

		public void addAll(ArrayList<BaseEntity> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView simply shows no rows.
			return datas == null ? 0 : datas.size();
		}

		@Override
		public BaseEntity getItem(int position) {
			return datas == null ? null : datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.layout_popupmenu_item, null);
			}
			// Every item must be an OnLineWallpaperType, or this cast throws while the row is
			// drawn.
			OnLineWallpaperType sMenuItem = (OnLineWallpaperType) getItem(position);
			TextView textTitle = (TextView) convertView
					.findViewById(R.id.abs__title);
			textTitle.setText(sMenuItem.name);
			// Recycled rows are rebound here each time, so the tag and listener always match the
			// current position; the click handler reads the index back from the tag.
			convertView.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The window closes before the callback runs; the callback's boolean result is
					// ignored.
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
					if(mCallBack != null) {
						int pos = (Integer) v.getTag();
						OnLineWallpaperType sMenuItem = (OnLineWallpaperType) getItem(pos);
						mCallBack.onMenuItemSelected(sMenuItem);
					}
				}
			});
			return convertView;
		}

	}

	public interface PopupMenuCallBack {
		public boolean onMenuItemSelected(BaseEntity menuItem);
	}
}
