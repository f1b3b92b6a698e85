/*
 * Base for pages that hold a ViewPager, which subclasses set in mViewPager; until then the helpers
 * report page 0 and do nothing.
 */
package com.main.apps.fragment;

import android.support.v4.view.ViewPager;

/**
 * 带子页面的页面：宿主在页面切换到它时调用onPageChange（延迟加载）
 */
public class BaseSubPageFragment extends BaseFragment {

	protected ViewPager mViewPager;

	public int getCurrentItem() {
		return mViewPager == null ? 0 : mViewPager.getCurrentItem();
	}

	public void openDefaultPage() {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(0);
		}
	}

	public void onPageChange() {
	}
}
