/*
 * Shows one server list in a ListView with a status footer. onActivityCreated reads the type from
 * the arguments, and request clears the list and asks HttpController for themes, for the apps of
 * the typeId list, or for the wallpapers of typeId. Each request gets a new listener, and
 * refreshList drops any callback that is not from the latest one or that comes after the fragment
 * left its activity. The adapter draws each row by the item's class.
 */
package com.main.apps.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.main.apps.activity.AppDetailActivity;
import com.main.apps.activity.CommonListActivity;
import com.main.apps.entity.AppInfo;
import com.main.apps.entity.BaseEntity;
import com.main.apps.entity.OnLineWallpaper;
import com.main.apps.entity.ThemeInfo;
import com.main.apps.net.HttpController;
import com.main.apps.view.BaseListFragment;
import com.dalrarel.apps.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 服务器列表页：type 970 为主题列表，971 为setData给出的分类下的在线壁纸。点击主题打开主题详情，点击壁纸打开壁纸详情
 */
public class AppListFragment extends BaseListFragment implements AdapterView.OnItemClickListener {
	/** 主题列表 */
	public static final long TYPE_THEME = 970;
	/** 在线壁纸列表 */
	public static final long TYPE_WALLPAPER = 971;
	/** 链接打开的应用列表 */
	public static final long TYPE_LINK_APPS = -5;
	/** 开屏广告打开的应用列表 */
	public static final long TYPE_AD_APPS = -7;

	/**
	 * From the "type" argument; chooses which HttpController call request makes.
	 */
	private long type;
	/**
	 * When true, the list loads as soon as the view is ready; otherwise it loads on setData or the
	 * first onPageChange.
	 */
	private boolean autoRequest;
	private View mHeader;
	private Fragment mParent;
	/**
	 * Category or list id as text: request waits for it on wallpaper lists and parses it as a long
	 * for app lists.
	 */
	private String typeId;
	private ListView mListView;
	private TextView mStatusView;
	private ListAdapter mAdapter;
	/**
	 * Listener of the latest request; null before the first request and again after a failure,
	 * which lets onPageChange ask again.
	 */
	private HttpListenerImpl mHttpListener;

	public static Bundle newArgumengs(long from, long type, boolean autoRequest) {
		Bundle args = new Bundle();
		args.putLong("from", from);
		args.putLong("type", type);
		// Read back in onActivityCreated; a missing autoRequest counts as false.
		args.putBoolean("autoRequest", autoRequest);
		return args;
	}

	/** 列表头部（壁纸分类），在列表创建前设置 */
	public void setHeader(View header) {
		mHeader = header;
	}

	public void setParent(Fragment parent) {
		mParent = parent;
	}

	/** 显示该分类的壁纸 */
	public void setData(String typeId) {
		this.typeId = typeId;
		// Before the view exists only the id is kept; onActivityCreated then requests because
		// typeId is set.
		if (mListView != null) {
			request();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_fragment_app_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		type = getArguments().getLong("type");
		autoRequest = getArguments().getBoolean("autoRequest", false);
		mListView = (ListView) getView().findViewById(R.id.list);
		// setHeader must come before this point for the header to appear.
		if (mHeader != null) {
			// Not selectable, so taps on it are not handled as item clicks.
			mListView.addHeaderView(mHeader, null, false);
		}
		mStatusView = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.layout_found_list_status, mListView,
				false);
		mListView.addFooterView(mStatusView, null, false);
		mAdapter = new ListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		if (typeId != null || autoRequest) {
			request();
		}
	}

	/** 页面切换到这里时加载一次 */
	@Override
	public void onPageChange() {
		// Only when nothing was requested yet or the last request failed; a list that is loading
		// or loaded is kept.
		if (mListView != null && mHttpListener == null) {
			request();
		}
	}

	public void goBackToTop() {
		if (mListView != null) {
			mListView.setSelection(0);
		}
	}

	private void request() {
		// A wallpaper list without a category has nothing to ask for; mHttpListener stays as it
		// was.
		if (type == TYPE_WALLPAPER && typeId == null) {
			return;
		}
		// Old items are cleared first, so the previous results never show while the new ones load.
		mAdapter.setItems(new ArrayList<BaseEntity>());
		mStatusView.setText(R.string.found_loading);
		mStatusView.setVisibility(View.VISIBLE);
		// 只有最近一次请求的回调会更新列表
		mHttpListener = new HttpListenerImpl();
		if (type == TYPE_THEME) {
			HttpController.getInstance().getThemeList(mHttpListener);
		} else if (type == TYPE_LINK_APPS || type == TYPE_AD_APPS) {
			// typeId must hold a number here, or Long.parseLong throws.
			HttpController.getInstance().getAppList(Long.parseLong(typeId), mHttpListener);
		} else {
			// Every other type, the wallpaper one included, asks for wallpapers.
			HttpController.getInstance().getWallpaperList(typeId, mHttpListener);
		}
	}

	private void refreshList(HttpListenerImpl listener, ArrayList<BaseEntity> list, int status) {
		// A callback from an older request, or one that comes after the fragment left its
		// activity, changes nothing.
		if (listener != mHttpListener || !isAdded()) {
			return;
		}
		// A null list shows as empty.
		mAdapter.setItems(list == null ? new ArrayList<BaseEntity>() : list);
		// Status 0 is the failure; with any other status, no items keep the footer showing
		// found_empty, and items hide the footer.
		if (status == 0) {
			mStatusView.setText(R.string.found_load_fail);
			// 失败后，下次切换到这里时再请求
			mHttpListener = null;
		} else if (mAdapter.getCount() == 0) {
			mStatusView.setText(R.string.found_empty);
		} else {
			mStatusView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition counts the header, which the adapter's own positions do not, so it
		// finds the right item.
		BaseEntity item = (BaseEntity) parent.getItemAtPosition(position);
		if (item instanceof ThemeInfo) {
			CommonListActivity.actionCommonListActivity(mActivity, ((ThemeInfo) item).title, ((ThemeInfo) item).id,
					TYPE_THEME, item);
		} else if (item instanceof AppInfo) {
			AppDetailActivity.actionAppDetailActivity(mActivity, 0, (AppInfo) item);
		} else if (item instanceof OnLineWallpaper) {
			// A wallpaper opens with id 0 and carries the wallpaper itself.
			CommonListActivity.actionCommonListActivity(mActivity, getString(R.string.tab_wallpaper), 0L, TYPE_WALLPAPER,
					item);
		}
	}

	/**
	 * One instance per request, compared by identity in refreshList; all three callbacks take the
	 * same path, whatever type was asked for.
	 */
	class HttpListenerImpl extends HttpController.HttpListener {

		@Override
		public void getThemeListCallBack(ArrayList<BaseEntity> list, int status) {
			refreshList(this, list, status);
		}

		@Override
		public void getWallpaperListCallBack(ArrayList<BaseEntity> list, int status) {
			refreshList(this, list, status);
		}

		@Override
		public void getAppListCallBack(ArrayList<BaseEntity> list, int status) {
			refreshList(this, list, status);
		}
	}

	class ListAdapter extends BaseAdapter {
		/**
		 * Replaced whole by setItems and never changed in place.
		 */
		private ArrayList<BaseEntity> items = new ArrayList<BaseEntity>();
		/**
		 * Images are cached in memory and on disk; one options object serves every row.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();

		public void setItems(ArrayList<BaseEntity> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public BaseEntity getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, and every view is set again below, so a reused row shows none of
			// its old values.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_found, parent, false);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView desc = (TextView) convertView.findViewById(R.id.desc);
			BaseEntity item = getItem(position);
			String imageUrl;
			if (item instanceof ThemeInfo) {
				ThemeInfo theme = (ThemeInfo) item;
				title.setText(theme.title);
				desc.setText(getString(R.string.found_theme_desc, theme.author, theme.size));
				imageUrl = theme.cover;
			} else if (item instanceof AppInfo) {
				AppInfo app = (AppInfo) item;
				title.setText(app.title);
				desc.setText(app.des);
				imageUrl = app.imageUrl;
			} else {
				OnLineWallpaper wallpaper = (OnLineWallpaper) item;
				title.setText(getString(R.string.found_wallpaper_author, wallpaper.author));
				desc.setText(wallpaper.size);
				imageUrl = wallpaper.thumb_url;
			}
			ImageLoader.getInstance().displayImage(imageUrl, icon, options);
			return convertView;
		}
	}
}
