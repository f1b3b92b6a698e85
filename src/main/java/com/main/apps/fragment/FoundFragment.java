/*
 * Hosts two swipeable pages, a theme list at index 0 and a wallpaper list at index 1, each with a
 * button that switches to it. The starting page comes from the tab argument, and when autoRequest
 * is set only that page is told to request data at once. Every page change, whether by swipe or
 * button, passes through onPageSelected, which updates the buttons, logs a view and forwards
 * onPageChange to the page's fragment. Pressing the button of the page already shown twice within
 * 500 ms scrolls that page back to the top.
 */
package com.main.apps.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.main.apps.log.StatisticsUtil;
import com.main.apps.view.BaseListFragment;
import com.main.apps.view.ChildViewPager;
import com.dalrarel.apps.R;

import java.util.ArrayList;

public class FoundFragment extends BaseSubPageFragment implements View.OnClickListener,ViewPager.OnPageChangeListener{

	private Button btnTabWallpaper;
	private Button btnTabTheme;
	private ViewPagerAdapter mViewPagerAdapter;
	/**
	 * Index of the selected page, 0 for theme and 1 for wallpaper; onPageSelected keeps it in step
	 * with the pager.
	 */
	private int tab;
	/**
	 * Times of the last press on each already-selected button. Both start at 0, so the first press
	 * never counts as a double click.
	 */
	private long lastWallpaperClickTime,lastThemeClickTime;
	private ScrollView mScrollView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_fragment_found, container,false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		mScrollView = mActivity.mParentScrollView;
		btnTabTheme = (Button) getView().findViewById(R.id.tab_theme);
		btnTabTheme.setOnClickListener(this);
		btnTabTheme.setSelected(true);
		btnTabWallpaper = (Button) getView().findViewById(R.id.tab_wallpaper);
		btnTabWallpaper.setOnClickListener(this);

		mViewPagerAdapter = new ViewPagerAdapter(mActivity);
		// autoRequest defaults to true. The arguments bundle must be set, since it is read here
		// without a null check.
		boolean autoRequest = getArguments().getBoolean("autoRequest", true);
		tab = getArguments().getInt("tab", 0);
		// autoRequest && tab==0 lets only the starting page load at once. For example, tab 1 gives
		// the theme page false and the wallpaper page true.
		Bundle args = AppListFragment.newArgumengs(AppListFragment.TYPE_THEME, AppListFragment.TYPE_THEME, autoRequest&& (tab==0));
		mViewPagerAdapter.addItem(AppListFragment.class, args);
		Bundle argsWallpaper = FoundWallpaperFragment.newArgumengs(971, 971, autoRequest&&(tab==1));
		mViewPagerAdapter.addItem(FoundWallpaperFragment.class, argsWallpaper);

		mViewPager = (ChildViewPager) getView().findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(mViewPagerAdapter);
		setTab(tab);
	}


	public void onResume() {

		super.onResume();
	}

	@Override
	protected void initSkin() {

		super.initSkin();
	}

	public void openDefaultPage() {

		setTab(0);
	}

	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.tab_theme: {
				if (tab == 0) {
					if (isDoubleClick(lastThemeClickTime)) {
						// The cast holds because page 0 was added as AppListFragment.
						AppListFragment item = (AppListFragment) mViewPagerAdapter.getItem(tab);
						item.goBackToTop();
					}
					// The time is recorded on every press, so a third quick press also pairs with
					// the second one as a double click.
					lastThemeClickTime = System.currentTimeMillis();
				} else {
					// Switching pages here goes through onPageSelected, which updates tab and both
					// buttons.
					setTab(0);
				}
			}
			break;
			case R.id.tab_wallpaper: {
				if (tab == 1) {
					if (isDoubleClick(lastWallpaperClickTime)) {
						FoundWallpaperFragment item = (FoundWallpaperFragment) mViewPagerAdapter.getItem(tab);
						item.goBackToTop();
					}
					lastWallpaperClickTime = System.currentTimeMillis();
				} else {
					setTab(1);
				}
			}
			break;
		}
	}

	public boolean isDoubleClick(long lastClickTime) {

		// A press at 1300 ms after one at 1000 ms gives 300, which is under 500, so it counts as a
		// double click. A press at 1600 ms gives 600, which does not.
		long time = System.currentTimeMillis() - lastClickTime;
		if (time < 500) {
			return true;
		}
		return false;
	}

	private void setTab(int position) {

		if (mViewPager != null) {
			mViewPager.setCurrentItem(position);
		}
	}

	public int getCurrentItem() {
		return mViewPager == null ? 0 : mViewPager.getCurrentItem();
	}

	private void insertViewStatistics(int position) {

		switch (position) {
			case 0:
				// Page 0 is logged with 970 and page 1 with 971, the same number passed to the
				// wallpaper page's arguments. Other positions log nothing.
				StatisticsUtil.getInstance().addOpenMarketViewLog(970, 0);
				break;
			case 1:
				StatisticsUtil.getInstance().addOpenMarketViewLog(971, 0);
				break;
			default:
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				break;
			case ViewPager.SCROLL_STATE_IDLE:
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// tab is updated first, so the logging and the forwarded onPageChange both act on the
		// newly shown page.
		tab = position;
		switch (position) {
			case 0:
				btnTabTheme.setSelected(true);
				btnTabWallpaper.setSelected(false);
				break;
			case 1:
				btnTabTheme.setSelected(false);
				btnTabWallpaper.setSelected(true);
				break;
		}
		insertViewStatistics(tab);
		onPageChange();
	}

	class TabInfo {

		public Class<?> sClass;
		public Fragment sFragment;
		public Bundle args;
	}

	/**
	 * Holds page classes and arguments in the order added, and caches each fragment from
	 * instantiateItem until destroyItem.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {

		private Context mContext;

		private ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

		public ViewPagerAdapter(Activity activity) {

			super(getChildFragmentManager());
			this.mContext = activity;
		}

		public void addItem(Class<?> clss, Bundle args) {

			TabInfo info = new TabInfo();
			info.sClass = clss;
			info.args = args;
			tabs.add(info);
		}

		// 返回已缓存的fragment，没有时新建一个实例
		@Override
		public Fragment getItem(int position) {

			// There is no range check, so a position past the list makes ArrayList.get throw.
			TabInfo info = tabs.get(position);
			Fragment sFragment = info.sFragment;
			return sFragment == null ? Fragment.instantiate(mContext, info.sClass.getName(), info.args) : info.sFragment;
		}

		@Override
		public int getCount() {

			return tabs.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			Object item = super.instantiateItem(container, position);
			TabInfo sTabInfo = tabs.get(position);
			// Caching the attached fragment lets onClick and onPageChange reach the live page.
			sTabInfo.sFragment = (Fragment) item;
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
		                        Object object) {

			if (object != null) {
				TabInfo sTabInfo = tabs.get(position);
				// Clearing the cache makes the next getItem build a new instance from the stored
				// class and arguments.
				sTabInfo.sFragment = null;
			}
		}
	}

	@Override
	public void onPageChange() {
		// Forwards the page change to the current child only once the adapter exists and has made
		// that page.
		if(mViewPagerAdapter!=null){
			Fragment item = mViewPagerAdapter.tabs.get(tab).sFragment;
			if(item instanceof BaseListFragment){
				((BaseListFragment) item).onPageChange();
			}else if(item instanceof BaseSubPageFragment) {
				((BaseSubPageFragment) item).onPageChange();
			}
		}
	}
}
