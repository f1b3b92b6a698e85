/*
 * Shows the about screen as a preference list. The list and status bar are styled first, and then
 * the list is loaded from an XML resource. Three preferences are looked up by key after loading
 * and share one click listener. Each click logs a view event with its own number and opens a
 * bundled HTML page in a web screen. The action bar's home button closes the screen.
 */
package com.main.apps.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.main.apps.log.StatisticsUtil;
import com.main.apps.util.SystemBarTintManager;
import com.main.apps.view.MPreference;
import com.dalrarel.apps.R;

public class MarketAboutActivity extends SherlockPreferenceActivity implements Preference.OnPreferenceClickListener {

	/** 免责声明 */
	private MPreference prefRelief;
	/** 用户服务协议 */
	private MPreference prefUserService;
	/** 改进计划 */
	private MPreference prefUserExperience;

	private ActionBar mActionBar;

	/**
	 * NEW_TASK lets a non-activity context start the screen. CLEAR_TOP closes any activities above
	 * an existing instance of the screen instead of stacking a new one.
	 */
	public static void actionAbout(Context mContext) {
		Intent sIntent = new Intent(mContext, MarketAboutActivity.class);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(sIntent);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Colours the status bar before any list work; initSystemBar does nothing below API 19.
		initSystemBar(R.color.bg_market_tab_bottom);

		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle("关于");

		// The list is styled with no dividers, no selection highlight, no fading edge, no
		// overscroll effect and no scroll bar, and gets side padding only.
		getListView().setDivider(null);
		getListView().setHorizontalFadingEdgeEnabled(false);
		getListView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		getListView().setCacheColorHint(getResources().getColor(com.avl.avllibrary.R.color.none));
		getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		getListView().setVerticalScrollBarEnabled(false);
		int margin = getResources().getDimensionPixelSize(R.dimen.fragment_margin_new);
		getListView().setPadding(margin, 0, margin, 0);
		// Preferences have to be added before findPreference can see their keys. The casts below
		// rely on the XML declaring these keys as MPreference.
		addPreferencesFromResource(R.xml.pref_about);

		prefRelief = (MPreference) findPreference("pref_relief");
		prefRelief.setOnPreferenceClickListener(this);

		prefUserService = (MPreference) findPreference("pref_user_service");
		prefUserService.setOnPreferenceClickListener(this);

		prefUserExperience = (MPreference) findPreference("pref_user_experience");
		prefUserExperience.setOnPreferenceClickListener(this);
	}

	/**
	 * 初始化系统栏
	 * 
	 * @param id 状态栏颜色资源
	 */
	private void initSystemBar(int id) {
		if (Build.VERSION.SDK_INT >= 19) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(id);
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Preferences are matched by identity against the fields set in onCreate. Each branch logs
		// the same view name with number 1, 2 or 3.
		if (preference == prefRelief) {
			// 免责声明
			StatisticsUtil.getInstance().addOpenMarketViewLog("DocActivity",
					1L);
			WebActivity.actionWebActivity(this, R.string.title_relief,
					"file:///android_asset/relief.htm", 0L);
		} else if (preference == prefUserService) {
			// 用户服务协议 user_service
			StatisticsUtil.getInstance().addOpenMarketViewLog("DocActivity",
					2L);
			WebActivity.actionWebActivity(this, R.string.title_user_service,
					"file:///android_asset/user_service.htm", 0L);
		} else if (preference == prefUserExperience) {
			// 改进计划
			StatisticsUtil.getInstance().addOpenMarketViewLog("DocActivity",
					3L);
			// Only the improvement-plan page passes the extra boolean argument.
			WebActivity
					.actionWebActivity(this, R.string.title_user_experience,
							"file:///android_asset/user_experience.htm", 0L,
							true);
		}
		// Returning false reports the click as not consumed.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled here; every other item goes to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
