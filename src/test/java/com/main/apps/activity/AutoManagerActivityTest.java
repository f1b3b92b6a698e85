/*
 * Robolectric tests of the autostart manager screen, reached through the home screen's entry.
 * setUp installs four demo apps through TestApps: three have receivers for the actions TestApps
 * names BOOT, NET or PRESENT, and one listens only to its own action, which the tests expect to be
 * left out. Shell commands go to a log kept by TestApps, and the tests read it to check what was
 * disabled, enabled or stopped. The helpers read list rows as drawn from the ViewPager adapter's
 * two pages, 0 for allowed and 1 for forbidden, and read or write the app's database through
 * DbHelper.
 */
package com.main.apps.activity;

import static com.mo8.autoboot.TestApps.BOOT;
import static com.mo8.autoboot.TestApps.NET;
import static com.mo8.autoboot.TestApps.PRESENT;
import static com.mo8.autoboot.TestApps.receiver;
import static com.mo8.autoboot.TestApps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrarel.apps.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.mo8.andashi.rest.entites.DisabledAutoBoot;
import com.mo8.andashi.rest.entites.PkgInfo;
import com.mo8.andashi.rest.entites.WhiteAutoBoot;
import com.mo8.andashi.utils.DbHelper;
import com.mo8.autoboot.TestApps;
import com.mo8.autoboot.adapter.SamplePagerAdapter;
import com.mo8.autoboot.service.DisableService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoManagerActivityTest {
	private Application app;
	/**
	 * Kept so that tests can pause, stop and restart the same activity instance.
	 */
	private ActivityController<AutoManagerActivity> controller;
	private AutoManagerActivity screen;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The shell log is cleared after the installs, so it holds only what the test itself
		// causes.
		TestApps.reset();
		TestApps.install(app, "org.demo.alarm", "闹钟", receiver(".BootReceiver", BOOT));
		TestApps.install(app, "org.demo.weather", "天气", receiver(".NetReceiver", NET));
		TestApps.install(app, "org.demo.news", "新闻", receiver(".Boot", BOOT), receiver(".Present", PRESENT));
		TestApps.install(app, "org.demo.notes", "便签", receiver(".Sync", "org.demo.notes.SYNC"));
		TestApps.clearShellLog();
	}

	@After
	public void tearDown() throws Exception {
		// The alarm test also calls this mid-test before reading the log, so that background work
		// a test started has run before it is checked.
		TestApps.finishWork();
	}

	/** A1/A2: the home screen's entry opens the screen: root status, the scanned apps on the allowed page, counts. */
	@Test
	public void opensFromHomeWithRootStatusPagesAndCounts() throws Exception {
		// What the app's database knows about an app: a suggestion to forbid it and why.
		PkgInfo known = new PkgInfo();
		known.setPkgName("org.demo.weather");
		known.setLabel("天气");
		// With this suggestion the app must sort first on the allowed page and show the
		// suggest_forbid tip, as the asserts below check.
		known.setSuggestDisableAutoBoot(3);
		known.setDisableDescription("联网时自动启动，禁止后不影响查看天气");
		db().save(known);
		open();
		// Waits for the root status text to appear before checking the counts and lists.
		waitUntil(() -> text(R.id.tv_isroot).length() > 0);
		assertEquals("已获得最高权限", text(R.id.tv_isroot));
		// The count is 3, not 4: 便签 listens only to its own action and is not counted.
		assertEquals("3个自启软件", text(R.id.tv_total_space));
		assertEquals("0个", text(R.id.tv_used_space));
		// The sorted copy checks which apps are listed regardless of order; the next line checks
		// the order itself.
		assertEquals("[天气, 新闻, 闹钟]", sorted(labels(0)).toString());
		// The suggested app comes first, with its tip and description.
		assertEquals("天气", labels(0).get(0));
		assertEquals(app.getString(R.string.suggest_forbid), ((TextView) row(0, "天气").findViewById(R.id.ll_call_tips_text)).getText().toString());
		assertEquals("联网时自动启动，禁止后不影响查看天气", ((TextView) row(0, "天气").findViewById(R.id.tv_msg)).getText().toString());
		// Nothing is forbidden yet, so page 1 is empty and shows its empty note.
		assertTrue(labels(1).isEmpty());
		assertEquals(View.VISIBLE, page(1).findViewById(R.id.rl_null_msg).getVisibility());
		// The labels tell how each app starts: 开机启动 (boot) and/or 后台启动 (background).
		View news = row(0, "新闻");
		// 新闻 has a BOOT and a PRESENT receiver, so both labels show; 天气 has only NET, so only the
		// background label shows.
		assertEquals(View.VISIBLE, news.findViewById(R.id.tv_kj_start).getVisibility());
		assertEquals(View.VISIBLE, news.findViewById(R.id.tv_ht_start).getVisibility());
		View weather = row(0, "天气");
		assertEquals(View.GONE, weather.findViewById(R.id.tv_kj_start).getVisibility());
		assertEquals(View.VISIBLE, weather.findViewById(R.id.tv_ht_start).getVisibility());
	}

	/** A3: forbidding moves the app to the forbidden page, records it and disables its receivers through the shell. */
	@Test
	public void forbidMovesAppRecordsItAndDisablesReceivers() throws Exception {
		openAndScan();
		forbid("闹钟");
		assertEquals("[天气, 新闻]", sorted(labels(0)).toString());
		assertEquals("[闹钟]", labels(1).toString());
		assertEquals("1个", text(R.id.tv_used_space));
		// On the forbidden page the same button reads 启用, and the row shows when the app was
		// forbidden.
		assertEquals("启用", ((TextView) row(1, "闹钟").findViewById(R.id.btn_allow)).getText().toString());
		assertTrue(((TextView) row(1, "闹钟").findViewById(R.id.tv_date)).getText().toString().startsWith("禁止时间："));
		assertEquals("已禁止闹钟自启", ShadowToast.getTextOfLatestToast());
		// The forbid is stored as a DisabledAutoBoot row linked to a PkgInfo, which disabledRecord
		// follows.
		assertNotNull(disabledRecord("org.demo.alarm"));
		// The shell calls run in the background, so the test waits for the force-stop entry before
		// checking the log.
		waitUntil(() -> TestApps.shellLog().contains("force-stop"));
		// The component is logged in short form, package/.Class, as AutobootComponentInfo names
		// it.
		assertTrue(TestApps.shellLog(), TestApps.shellLog().contains("andashi_service disable org.demo.alarm/.BootReceiver"));
		assertTrue(TestApps.shellLog(), TestApps.shellLog().contains("force-stop org.demo.alarm"));
	}

	/** A4: allowing a forbidden app moves it back, drops its record and enables its receivers again. */
	@Test
	public void allowMovesAppBackAndEnablesReceivers() throws Exception {
		openAndScan();
		forbid("闹钟");
		// On page 1 the row's button allows the app again.
		clickButton(1, "闹钟");
		waitUntil(() -> labels(0).contains("闹钟"));
		assertTrue(labels(1).isEmpty());
		assertEquals("0个", text(R.id.tv_used_space));
		waitUntil(() -> TestApps.shellLog().contains("enable org.demo.alarm/.BootReceiver"));
		assertNull(disabledRecord("org.demo.alarm"));
		// Allowing also writes a WhiteAutoBoot row; the test only checks that one exists.
		assertNotNull(db().findFirst(Selector.from(WhiteAutoBoot.class)));
	}

	/** A5: coming back shows the changed lists from the cache; an installed package makes the next visit rescan. */
	@Test
	public void returningShowsChangesAndPackageChangesRescan() throws Exception {
		openAndScan();
		forbid("新闻");
		// Leaving and coming back with no package changes: the lists must come from the cached
		// scan, with the forbid already applied.
		controller.pause().stop();
		controller.restart().start().resume();
		waitUntil(() -> labels(1).contains("新闻") && labels(0).size() == 2);
		assertEquals("[天气, 闹钟]", sorted(labels(0)).toString());

		controller.pause().stop();
		// The package is removed and PACKAGE_REMOVED is sent while the screen is stopped; this is
		// what makes the next resume rescan, so the total drops to 2.
		shadowOf(app.getPackageManager()).deletePackage("org.demo.weather");
		TestApps.broadcast(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.demo.weather")));
		controller.restart().start().resume();
		// Waits on both sizes because the rescan replaces both lists.
		waitUntil(() -> labels(0).size() == 1 && labels(1).size() == 1);
		assertEquals("[闹钟]", labels(0).toString());
		assertEquals("[新闻]", labels(1).toString());
		assertEquals("2个自启软件", text(R.id.tv_total_space));
	}

	/** A5: a rescan that finds an app's receiver disabled (no record yet) lists it forbidden, dated, over the empty note. */
	@Test
	public void rescanFillsTheEmptyForbiddenPageWithItsTimes() throws Exception {
		openAndScan();
		assertEquals(View.VISIBLE, page(1).findViewById(R.id.rl_null_msg).getVisibility());
		controller.pause().stop();
		// The receiver is disabled without a DisabledAutoBoot record, so the rescan has to read it
		// from the component state, which AutobootComponentInfo treats as not enabled.
		app.getPackageManager().setComponentEnabledSetting(new ComponentName("org.demo.alarm", "org.demo.alarm.BootReceiver"),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		TestApps.broadcast(app, new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:org.demo.alarm")));
		controller.restart().start().resume();
		waitUntil(() -> labels(1).contains("闹钟"));
		assertEquals(View.GONE, page(1).findViewById(R.id.rl_null_msg).getVisibility());
		// Even without a stored record, the row gets a date line.
		assertTrue(((TextView) row(1, "闹钟").findViewById(R.id.tv_date)).getText().toString().startsWith("禁止时间："));
	}

	/** A6: the alarm set on opening fires DisableReceiver, whose DisableService disables the forbidden apps again. */
	@Test
	public void alarmRunsDisableServiceForForbiddenApps() throws Exception {
		// The app is recorded as forbidden before the screen opens, so the first scan lists 天气 on
		// page 1.
		recordForbidden("org.demo.weather", "天气");
		open();
		waitUntil(() -> labels(1).contains("天气"));
		// The scan itself disables the recorded app again and stops it by its name; only what the service does
		// counts after that.
		TestApps.finishWork();
		// The trailing newline makes the match end exactly at the package name.
		assertTrue(TestApps.shellLog(), TestApps.shellLog().contains("andashi_service force-stop org.demo.weather\n"));
		TestApps.clearShellLog();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
		// The next scheduled alarm is the one set when the screen opened; its saved intent is what
		// the system would broadcast.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("com.mo8.autoboot.action_disable_packages", fired.getAction());
		// The alarm names its receiver, which the manifest declares; the system hands it the intent.
		app.getPackageManager().getReceiverInfo(fired.getComponent(), 0);
		((BroadcastReceiver) Class.forName(fired.getComponent().getClassName()).newInstance()).onReceive(app, fired);
		// The receiver must start DisableService. The controller then runs onStartCommand with
		// flags 0 and start id 1, and the test waits for the worker thread to call stopSelf.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DisableService.class.getName(), started.getComponent().getClassName());
		ServiceController<DisableService> service = Robolectric.buildService(DisableService.class, started).create().startCommand(0, 1);
		// This turns true only after the worker thread has done its shell work and called
		// stopSelf.
		waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		String log = TestApps.shellLog();
		assertTrue(log, log.contains("disable org.demo.weather/.NetReceiver"));
		assertTrue(log, log.contains("force-stop org.demo.weather"));
		// org.demo.alarm has no record, so the service must leave it alone.
		assertFalse(log, log.contains("org.demo.alarm"));
	}

	/** A7: a newly installed package that the database records as forbidden is forbidden at once. */
	@Test
	public void installingRecordedPackageForbidsItAtOnce() throws Exception {
		// A record for a package that is not installed yet; installing it and sending
		// PACKAGE_ADDED must forbid it without opening the screen.
		recordForbidden("org.demo.radio", "收音机");
		TestApps.install(app, "org.demo.radio", "收音机", receiver(".Boot", BOOT));
		TestApps.broadcast(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.demo.radio")));
		// Uses toastText because it also reads toasts that are built with their own view.
		waitUntil(() -> "自启管理已禁止“收音机”自启".equals(toastText()));
		String log = TestApps.shellLog();
		assertTrue(log, log.contains("disable org.demo.radio/.Boot"));
		assertTrue(log, log.contains("force-stop org.demo.radio"));
	}

	/** Without root, forbid and allow only say so. */
	@Test
	public void withoutRootForbidAndAllowChangeNothing() throws Exception {
		// Forbidden earlier, when the phone had root: the receiver is disabled and recorded.
		recordForbidden("org.demo.weather", "天气");
		// The receiver is really disabled, so the scan lists 天气 as forbidden even without root.
		app.getPackageManager().setComponentEnabledSetting(new ComponentName("org.demo.weather", "org.demo.weather.NetReceiver"),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		// From here on TestApps reports no root, so the screen must say so and refuse any change.
		TestApps.withoutRoot();
		open();
		waitUntil(() -> text(R.id.tv_isroot).length() > 0 && labels(0).size() == 2);
		assertEquals("未获得最高权限", text(R.id.tv_isroot));
		clickButton(0, "闹钟");
		assertEquals("无权限禁止应用自启", toastText());
		clickButton(1, "天气");
		assertEquals("无权限恢复应用自启", toastText());
		// Idles the main looper for a second so that any posted list update has happened before
		// the lists are checked.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("[新闻, 闹钟]", sorted(labels(0)).toString());
		assertEquals("[天气]", labels(1).toString());
		assertNull(disabledRecord("org.demo.alarm"));
		assertNotNull(disabledRecord("org.demo.weather"));
		// An empty log shows that no shell command ran, neither from the clicks nor from the scan.
		assertEquals("", TestApps.shellLog());
	}

	/**
	 * Opens the screen the way a user does. The home screen's autoboot entry starts an intent,
	 * which is checked to target AutoManagerActivity and then built with setup().
	 */
	private void open() throws Exception {
		MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
		market.findViewById(R.id.entry_autoboot).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(AutoManagerActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(AutoManagerActivity.class, intent).setup();
		screen = controller.get();
	}

	/**
	 * Three rows on page 0 means the scan has finished with all three autostart apps allowed.
	 */
	private void openAndScan() throws Exception {
		open();
		waitUntil(() -> text(R.id.tv_isroot).length() > 0 && labels(0).size() == 3);
	}

	private void forbid(String label) throws Exception {
		clickButton(0, label);
		// Waits for both the move to page 1 and a toast before returning.
		waitUntil(() -> labels(1).contains(label) && ShadowToast.getTextOfLatestToast() != null);
	}

	private void clickButton(int page, String label) {
		row(page, label).findViewById(R.id.btn_allow).performClick();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private View page(int index) {
		// Pages live in the adapter's holders; the page root is the list's parent, which also
		// holds the empty note rl_null_msg.
		SamplePagerAdapter adapter = (SamplePagerAdapter) ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter();
		return (View) adapter.getPageHolder(index).ll_list.getParent();
	}

	private ListView list(int page) {
		return (ListView) page(page).findViewById(R.id.ll_list);
	}

	/** The app names in the page's list as drawn. */
	private List<String> labels(int page) {
		List<String> labels = new ArrayList<String>();
		ListView list = list(page);
		// Only the rows currently laid out as children are read, which covers these short lists.
		for (int i = 0; i < list.getChildCount(); i++) {
			labels.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
		}
		return labels;
	}

	private View row(int page, String label) {
		ListView list = list(page);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (label.equals(((TextView) row.findViewById(R.id.app_name)).getText().toString())) {
				return row;
			}
		}
		// The error lists the labels seen, so a wrong page or label shows in the failure.
		throw new AssertionError(label + " not on page " + page + ": " + labels(page));
	}

	private static List<String> sorted(List<String> labels) {
		// Sorts in place by String natural order, the order the expected bracketed strings use.
		// Callers pass a fresh list from labels(), so no screen state changes.
		java.util.Collections.sort(labels);
		return labels;
	}

	private DbUtils db() {
		return DbHelper.getDbUtils(app);
	}

	private DisabledAutoBoot disabledRecord(String pkg) throws Exception {
		// Finds a record in two steps: the PkgInfo by package name, then the DisabledAutoBoot
		// whose pkgInfoId points at it. If either is missing, it returns null.
		PkgInfo info = db().findFirst(Selector.from(PkgInfo.class).where("pkgName", "=", pkg));
		return info == null ? null : db().findFirst(Selector.from(DisabledAutoBoot.class).where("pkgInfoId", "=", info.getId()));
	}

	/**
	 * Writes a forbid record for the package, stamped with the current time.
	 */
	private void recordForbidden(String pkg, String label) throws Exception {
		PkgInfo info = new PkgInfo();
		info.setPkgName(pkg);
		info.setLabel(label);
		DisabledAutoBoot record = new DisabledAutoBoot();
		record.setPkgInfo(info);
		record.setUpdateTimeStamp(System.currentTimeMillis());
		db().save(record);
	}

	/** The latest toast's text, from a plain toast or from a toast with its own view. */
	private static String toastText() {
		// Returns null when no toast has been shown yet.
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		String text = ShadowToast.getTextOfLatestToast();
		if (text != null) {
			return text;
		}
		View view = ShadowToast.getLatestToast().getView();
		// A toast with its own view has no plain text, so the text is read from that view's
		// view_tv_content TextView.
		return view == null ? null : ((TextView) view.findViewById(R.id.view_tv_content)).getText().toString();
	}
}
