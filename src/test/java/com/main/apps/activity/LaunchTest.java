/*
 * Checks how Launcher routes intents sent to MainActivity when no server is running. It covers the
 * first-launch guide, the welcome overlay on the home screen, the shortcut broadcasts, deep-link
 * parameters, the tab, widget and stored-ad branches, and where a tap on the screen ad leads.
 * Launcher.launch returns the intents the launch started, which tests inspect or build into
 * activities; recorded services are run by hand through CommonServiceRunner. AppState.reset runs
 * before and after every test, and SettingInfo fields such as shownGuide are set directly to pick
 * a branch.
 */
package com.main.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.main.apps.AppState;
import com.dalrarel.apps.R;
import com.main.apps.database.DbContent;
import com.main.apps.dialog.TableDialog;
import com.main.apps.entity.AppInfo;
import com.main.apps.entity.BaseEntity;
import com.main.apps.entity.ScreenAdInfo;
import com.main.apps.entity.SettingInfo;
import com.main.apps.service.CommonServiceRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void resetState() {
		AppState.reset();
	}

	@After
	public void dropState() {
		AppState.reset();
	}

	/** H1: the first launch shows the guide; once it is closed, the next launch goes straight home. */
	@Test
	public void firstLaunchShowsTheGuideAndTheSecondDoesNot() {
		// With the guide not yet shown, the guide dialog is the first intent. Closing it must
		// finish the dialog, so the second launch starts only the home screen.
		List<Intent> started = Launcher.launch(new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class));
		assertEquals(TableDialog.class.getName(), started.get(0).getComponent().getClassName());
		TableDialog guide = Robolectric.buildActivity(TableDialog.class, started.get(0)).setup().get();
		assertEquals("开始使用", ((TextView) guide.findViewById(R.id.btn_guide_close)).getText().toString());
		guide.findViewById(R.id.btn_guide_close).performClick();
		assertTrue(guide.isFinishing());

		started = Launcher.launch(new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class));
		assertEquals(1, started.size());
		assertEquals(MarketActivity.class.getName(), started.get(0).getComponent().getClassName());
	}

	/** H3: the home screen opened with the welcome shows it over the entries, and it goes after 2.5 s. */
	@Test
	public void welcomeShowsAndHidesItself() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is set up so the welcome's network line has a known value to
		// check.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Intent intent = new Intent(app, MarketActivity.class).putExtra("showWelcome", true);
		MarketActivity market = Robolectric.buildActivity(MarketActivity.class, intent).setup().get();
		TextView title = (TextView) market.findViewById(R.id.lk_abovetext);
		assertEquals(market.getString(R.string.app_name), title.getText().toString());
		assertEquals("当前网络：WiFi", ((TextView) market.findViewById(R.id.lk_nettext)).getText().toString());
		// Advancing the main looper 2.6 s passes the 2.5 s hide delay. The title view is then gone
		// from the tree, not just hidden, so findViewById returns null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		assertNull(market.findViewById(R.id.lk_abovetext));
	}

	/** H6: once the phone has run long enough, a launch asks for the two shortcuts; they are added once. */
	@Test
	public void shortcutsAreAddedOnce() {
		SettingInfo.getInstance().shownGuide = 1;
		// The clock moves one hour past the delay, which is read in hours here, so the launch
		// qualifies for shortcuts.
		ShadowSystemClock.advanceBy(Duration.ofHours(SettingInfo.getInstance().getShortcutDelayTime() + 1));
		// There are two launches, each running its queued u services. Exactly two install
		// broadcasts in total shows the second launch adds none, and the flag records that both
		// were added.
		for (int i = 0; i < 2; i++) {
			Launcher.launch(new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class));
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				if ("u".equals(service.getStringExtra("action"))) {
					CommonServiceRunner.run(service);
				}
			}
		}
		List<Intent> shortcuts = new ArrayList<Intent>();
		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			// Broadcasts are filtered by the launcher's install-shortcut action. The first one is
			// expected to target PhoneClearManager.
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) {
				shortcuts.add(broadcast);
			}
		}
		assertEquals(2, shortcuts.size());
		assertEquals("一键清理", shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(PhoneClearManager.class.getName(), ((Intent) shortcuts.get(0)
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		assertEquals("一键加速", shortcuts.get(1).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertTrue(SettingInfo.getInstance().isAddedTwoShortcut);
	}

	/** H2's rules: w picks the screen, id and t name what it shows; a broken link only closes the router. */
	@Test
	public void linkParametersPickTheScreen() {
		SettingInfo.getInstance().shownGuide = 1;
		// w=s becomes CommonListActivity with from set to -5, the title taken from t and an entity
		// whose sId is id.
		List<Intent> started = Launcher.launch(view("http://127.0.0.1/open?w=s&id=12&t=装机必备"));
		assertEquals(1, started.size());
		assertEquals(CommonListActivity.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals(-5L, started.get(0).getLongExtra("from", 0));
		assertEquals("装机必备", started.get(0).getStringExtra("title"));
		assertEquals(12L, ((BaseEntity) started.get(0).getParcelableExtra("entity")).sId);

		// w=a becomes AppDetailActivity with an AppInfo carrying id as sId and t as title.
		started = Launcher.launch(view("http://127.0.0.1/open?w=a&id=7&t=记事本"));
		assertEquals(1, started.size());
		assertEquals(AppDetailActivity.class.getName(), started.get(0).getComponent().getClassName());
		AppInfo app7 = started.get(0).getParcelableExtra("appInfo");
		assertEquals(7L, app7.sId);
		assertEquals("记事本", app7.title);

		started = Launcher.launch(view("http://127.0.0.1/open?w=m"));
		assertEquals(MarketActivity.class.getName(), started.get(0).getComponent().getClassName());

		// A link with no w, or with a non-numeric id, starts nothing.
		assertEquals(0, Launcher.launch(view("http://127.0.0.1/open?id=7")).size());
		assertEquals(0, Launcher.launch(view("http://127.0.0.1/open?w=a&id=seven")).size());

		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.notes"))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		assertEquals(MainActivity.class.getName(),
				app.getPackageManager().resolveActivity(market, 0).activityInfo.name);
		started = Launcher.launch(view("market://details?id=com.example.notes"));
		assertEquals(MarketActivity.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals("com.example.notes", started.get(0).getStringExtra("pkgname"));
	}

	/** H1's branches: a tab skips the guide, a stored ad shows only with the welcome, a widget launch says so. */
	@Test
	public void routingBranches() {
		// A tab extra starts only the home screen even before shownGuide is set in this test, and
		// the tab number passes through.
		List<Intent> started = Launcher.launch(new Intent(app, MainActivity.class).putExtra("tab", 1));
		assertEquals(1, started.size());
		assertEquals(1, started.get(0).getIntExtra("tab", 0));

		SettingInfo.getInstance().shownGuide = 1;
		// A widget launch marks the home intent with both fromWidget and showWelcome.
		started = Launcher.launch(new Intent(app, MainActivity.class).putExtra("fromWidget", true));
		assertEquals(1, started.size());
		assertEquals(true, started.get(0).getBooleanExtra("fromWidget", false));
		assertEquals(true, started.get(0).getBooleanExtra("showWelcome", false));

		// With a saved ad and the showwelcom extra false, showWelcome stays false and only the
		// home intent starts. The widget launch, which turns the welcome on, starts the ad screen
		// first, carrying the saved ad.
		DbContent.ScreenAdInfo ad = new DbContent.ScreenAdInfo();
		ad.title = "记事本";
		ad.adAppID = 7;
		ad.save();
		started = Launcher.launch(new Intent(app, MainActivity.class).putExtra("showwelcom", false));
		assertEquals(1, started.size());
		assertEquals(false, started.get(0).getBooleanExtra("showWelcome", true));
		started = Launcher.launch(new Intent(app, MainActivity.class).putExtra("fromWidget", true));
		assertEquals(ScreenAdActivity.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals("记事本", ((ScreenAdInfo) started.get(0).getParcelableExtra("adInfo")).title);
	}

	/** H4's rule: a tap on the ad opens the first target it names: the app, else the list, else the page. */
	@Test
	public void adTapOpensTheFirstTargetItNames() {
		// With adID and adCID set but no adAppID, the list wins over the page. CommonListActivity
		// opens with from set to -7, sId from adID and fromId from adCID.
		ScreenAdInfo list = new ScreenAdInfo();
		list.title = "装机必备";
		list.adID = 12;
		list.adCID = 3;
		list.adUrl = "http://127.0.0.1/ad.htm";
		Intent opened = tapAd(list);
		assertEquals(CommonListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(-7L, opened.getLongExtra("from", 0));
		assertEquals(12L, ((BaseEntity) opened.getParcelableExtra("entity")).sId);
		assertEquals(3L, ((BaseEntity) opened.getParcelableExtra("entity")).fromId);

		ScreenAdInfo page = new ScreenAdInfo();
		page.title = "活动";
		page.adUrl = "http://127.0.0.1/ad.htm";
		// With only a URL set, the tap opens WebActivity with that url.
		opened = tapAd(page);
		assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://127.0.0.1/ad.htm", opened.getStringExtra("url"));

		ScreenAdInfo none = new ScreenAdInfo();
		// An ad that names no target starts nothing, so the next started activity is null.
		assertNull(tapAd(none));
	}

	/** H4: back while the ad shows closes it; its pending auto-hide must not run on the gone screen. */
	@Test
	public void backOnTheAdLeavesNoHideBehind() {
		ScreenAdInfo info = new ScreenAdInfo();
		info.adAppID = 7;
		ActivityController<ScreenAdActivity> ad = Robolectric.buildActivity(ScreenAdActivity.class,
				new Intent(app, ScreenAdActivity.class).putExtra("adInfo", info)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Back is pressed, then the controller runs the lifecycle through destroy. Advancing 5.1 s
		// would run any pending hide, which must not act on the destroyed screen.
		ad.get().onBackPressed();
		ad.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		assertTrue(ad.get().isFinishing());
	}

	/**
	 * Builds the ad screen with the given info and idles the main looper so its setup posts run.
	 * It then taps the ad view and returns the next started activity, or null when none started.
	 */
	private Intent tapAd(ScreenAdInfo info) {
		Intent intent = new Intent(app, ScreenAdActivity.class).putExtra("adInfo", info);
		ScreenAdActivity ad = Robolectric.buildActivity(ScreenAdActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ad.findViewById(R.id.app_adview).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	private Intent view(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, MainActivity.class);
	}

}
