/*
 * Home screen: a set of entry views, each opening one tool, above a ViewPager of the pages in
 * PAGES. The "tab" extra picks the opening page. Only that page gets autoRequest true and receives
 * "subtab" as its own "tab"; the others get 0. On a fresh start it can lay WelcomeFragment over
 * the whole content under the tag "welcome", which hideWelcomeFragment later removes. When
 * "pkgname" is given, it also opens that app's detail screen. Page changes and key presses are
 * forwarded to the current page.
 */
package com.main.apps.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.dalrarel.apps.R;
import com.main.apps.entity.AppInfo;
import com.main.apps.fragment.BaseFragment;
import com.main.apps.fragment.BaseSubPageFragment;
import com.main.apps.fragment.FoundFragment;
import com.main.apps.view.BaseListFragment;
import com.main.apps.fragment.BookFragment;
import com.main.apps.fragment.WelcomeFragment;

/**
 * The home screen: the entries that open each tool, and the market's pages (the "tab" extra picks the page,
 * "subtab" goes on to that page as its own "tab").
 */
public class MarketActivity extends BaseActivity implements View.OnClickListener {
	/** The pages' fragments, in the order of R.array.market_pages. */
	private static final String[] PAGES = { FoundFragment.class.getName(), BookFragment.class.getName() };

	private ViewPager mViewPager;

	public static void actionMarketActivity(Context context, boolean showWelcome, String pkgname) {
		actionMarketActivity(context, showWelcome, pkgname, 0, 0);
	}

	public static void actionMarketActivity(Context context, boolean showWelcome, String pkgname, int tab,
			int subtab) {
		Intent intent = new Intent(context, MarketActivity.class);
		// CLEAR_TOP with NEW_TASK finishes the activities above an existing home screen in the
		// task instead of stacking another copy on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("showWelcome", showWelcome);
		intent.putExtra("pkgname", pkgname);
		intent.putExtra("tab", tab);
		intent.putExtra("subtab", subtab);
		context.startActivity(intent);
	}

	/**
	 * tab and subtab are left out, so they read as 0 (first page), and "fromWidget" is passed on
	 * to the welcome screen.
	 */
	public static void actionMarketActivityFromWidget(Context context, boolean showWelcome, String pkgname) {
		Intent intent = new Intent(context, MarketActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("showWelcome", showWelcome);
		intent.putExtra("pkgname", pkgname);
		intent.putExtra("fromWidget", true);
		context.startActivity(intent);
	}

	/** Back to the home screen from a tool that was opened from outside the app. */
	public static void actionMarketFromOutSide(Context context) {
		// showWelcome false and no package give just the home screen on its first page.
		actionMarketActivity(context, false, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_market);
		// Each id must exist in layout_market; otherwise findViewById returns null and the loop
		// throws.
		int[] entries = { R.id.entry_clear, R.id.entry_speedup, R.id.entry_avl, R.id.entry_autoboot,
				R.id.entry_uninstall, R.id.entry_recycle, R.id.entry_about };
		for (int id : entries) {
			findViewById(id).setOnClickListener(this);
		}
		final int tab = getIntent().getIntExtra("tab", 0);
		final int subtab = getIntent().getIntExtra("subtab", 0);
		final String[] titles = getResources().getStringArray(R.array.market_pages);
		mViewPager = (ViewPager) findViewById(R.id.market_pager);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Bundle args = new Bundle();
				// getItem runs only when the adapter first builds a page, so these arguments are
				// fixed at creation. Example: with tab 1 and subtab 2, page 0 gets autoRequest
				// false and tab 0, while page 1 gets autoRequest true and tab 2.
				args.putBoolean("autoRequest", position == tab);
				args.putInt("tab", position == tab ? subtab : 0);
				return Fragment.instantiate(MarketActivity.this, PAGES[position], args);
			}

			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// The titles array must have at least PAGES.length items, in the same order as
				// PAGES.
				return titles[position];
			}
		});
		// A tab past the last page is ignored and the pager stays on page 0.
		if (tab < PAGES.length) {
			mViewPager.setCurrentItem(tab);
		}
		// The listener is set after setCurrentItem, so choosing the opening page does not fire
		// onPageChange.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				BaseFragment page = getCurrentPage();
				if (page instanceof BaseSubPageFragment) {
					((BaseSubPageFragment) page).onPageChange();
				} else if (page instanceof BaseListFragment) {
					((BaseListFragment) page).onPageChange();
				}
			}
		});
		// A null savedInstanceState limits the welcome screen and the detail launch to a fresh
		// start, not a restore.
		if (savedInstanceState == null && getIntent().getBooleanExtra("showWelcome", false)) {
			Bundle args = new Bundle();
			args.putBoolean("fromWidget", getIntent().getBooleanExtra("fromWidget", false));
			// android.R.id.content places the welcome fragment above the whole layout, pager
			// included.
			getSupportFragmentManager().beginTransaction().add(android.R.id.content,
					Fragment.instantiate(this, WelcomeFragment.class.getName(), args), "welcome").commit();
		}
		String pkgname = getIntent().getStringExtra("pkgname");
		if (savedInstanceState == null && !TextUtils.isEmpty(pkgname)) {
			// A bare AppInfo with only packageName set; AppDetailActivity fetches the rest by its
			// detail request.
			AppInfo appInfo = new AppInfo();
			appInfo.packageName = pkgname;
			AppDetailActivity.actionAppDetailActivity(this, 0, appInfo);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.entry_clear:
			PhoneClearManager.actionPhoneClearManager(this);
			break;
		case R.id.entry_speedup:
			PhoneSpeedUpActivity.actionPhoneSpeedUp(this);
			break;
		case R.id.entry_avl:
			AvlActivity.actionActivity(this, 2, false, null, 0);
			break;
		case R.id.entry_autoboot:
			AutoManagerActivity.actionAutoBootManagerFromOutSide(this);
			break;
		case R.id.entry_uninstall:
			CommonListActivity.actionCommonListActivity(this, getString(R.string.entry_uninstall), 0, -33L, null);
			break;
		case R.id.entry_recycle:
			startActivity(new Intent(this, AppRecycleActivity.class));
			break;
		case R.id.entry_about:
			MarketAboutActivity.actionAbout(this);
			break;
		}
	}

	/** Takes the welcome screen away (WelcomeFragment asks for it after its delay). */
	public void hideWelcomeFragment() {
		Fragment welcome = getSupportFragmentManager().findFragmentByTag("welcome");
		if (welcome != null) {
			// commitAllowingStateLoss lets the removal go through even if the request arrives
			// after the state is saved, when a plain commit would throw.
			getSupportFragmentManager().beginTransaction().remove(welcome).commitAllowingStateLoss();
		}
	}

	/** The visible page, when it is one of the app's fragments. */
	private BaseFragment getCurrentPage() {
		FragmentManager fm = getSupportFragmentManager();
		// FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position.
		// This lookup depends on that scheme, and on item ids being equal to positions.
		Fragment page = fm.findFragmentByTag("android:switcher:" + R.id.market_pager + ":" + mViewPager.getCurrentItem());
		return page instanceof BaseFragment ? (BaseFragment) page : null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		BaseFragment page = getCurrentPage();
		// A page that consumes the key stops the activity's default handling of it.
		if (page != null && page.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
