package com.main.apps.fragment;

import static com.mo8.appremove.UninstallTestSupport.dialog;
import static com.mo8.appremove.UninstallTestSupport.dialogTexts;
import static com.mo8.appremove.UninstallTestSupport.freshStart;
import static com.mo8.appremove.UninstallTestSupport.installSystemApp;
import static com.mo8.appremove.UninstallTestSupport.row;
import static com.mo8.appremove.UninstallTestSupport.screen;
import static com.mo8.appremove.UninstallTestSupport.sendPackageBroadcast;
import static com.mo8.appremove.UninstallTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.dalrarel.apps.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.main.apps.activity.CommonListActivity;
import com.main.apps.activity.MarketActivity;
import com.mo8.andashi.rest.entites.SysAppUninstall;
import com.mo8.andashi.utils.DbHelper;

import java.util.List;

/**
 * The uninstall manager (U1-U5), opened from the home screen as a user opens it. Rooted: stubs/bin's su
 * is on PATH (the build's test run puts it there).
 */
@RunWith(RobolectricTestRunner.class)
public class SystemAppFragmentTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private CommonListActivity screen;

	/** Home screen → "卸载管理", then waits for the scan to finish. */
	private ListView open() throws Exception {
		MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
		market.findViewById(R.id.entry_uninstall).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(-33L, next.getLongExtra("from", 0));
		screen = Robolectric.buildActivity(CommonListActivity.class, next).setup().get();
		waitUntil(() -> screen.findViewById(R.id.rl_progress).getVisibility() == View.GONE);
		return (ListView) screen.findViewById(R.id.ll_app_list);
	}

	private void installTwo() throws Exception {
		installSystemApp("com.baidu.searchbox", "百度搜索", "5.1", 3 * 1024);
		installSystemApp("com.vendor.notes", "便签", "2.0.1", 2 * 1024);
	}

	/** U1: removable system apps are listed with icon, size, version and tip, details on a tap; core and user apps are not. */
	@Test
	public void listsRemovableSystemApps() throws Exception {
		freshStart(null);
		installTwo();
		installSystemApp("com.qualcomm.qti.telephonyservice", "电话服务", "1.0", 1024); // a CoreApp row
		PackageInfo user = installSystemApp("com.vendor.game", "游戏", "1.0", 1024);
		user.applicationInfo.flags &= ~ApplicationInfo.FLAG_SYSTEM;
		shadowOf(app.getPackageManager()).installPackage(user);

		ListView list = open();
		List<String> texts = screen(screen);
		assertTrue(texts.toString(), texts.contains("系统软件(2个)"));
		assertTrue(texts.toString(), texts.containsAll(List.of("百度搜索", "建议卸载", "3K", "5.1", "便签", "2K", "2.0.1")));
		assertFalse(texts.toString(), texts.contains("电话服务") || texts.contains("游戏"));
		View row = row(list, "百度搜索");
		waitUntil(() -> ((ImageView) row.findViewById(R.id.iv_icon)).getDrawable() != null);

		assertFalse(texts.contains("预装的搜索软件，卸载后不影响系统使用。"));
		row.findViewById(R.id.ll_content).performClick(); // a tap opens the row's details
		assertTrue(screen(screen).contains("预装的搜索软件，卸载后不影响系统使用。"));
	}

	/** U3: one app goes to the recycle bin through confirm, progress and summary, and leaves the list. */
	@Test
	public void movesOneAppToRecycleBin() throws Exception {
		freshStart(null);
		installTwo();
		ListView list = open();
		View row = row(list, "便签");
		row.findViewById(R.id.ll_content).performClick();
		screen(screen);
		row(list, "便签").findViewById(R.id.btn_uninstall).performClick();
		assertTrue(dialogTexts().toString(), dialogTexts().contains("是否将便签 放入回收站？"));
		dialog().findViewById(R.id.dialog_confirm).performClick();
		assertTrue(dialogTexts().toString(), dialogTexts().contains("正在卸载"));

		waitUntil(() -> dialogTexts().contains("便签已卸载成功。"));
		dialog().findViewById(R.id.dialog_confirm).performClick();
		List<String> texts = screen(screen);
		assertTrue(texts.toString(), texts.contains("系统软件(1个)") && texts.contains("百度搜索"));
		assertFalse(texts.toString(), texts.contains("便签"));
		SysAppUninstall bin = DbHelper.getDbUtils(app).findFirst(Selector.from(SysAppUninstall.class)
				.where("pkgName", "=", "com.vendor.notes"));
		assertEquals("便签", bin.getLabel());
	}

	/** U4: checked apps go in one batch, after the warning, through the bottom bar. */
	@Test
	public void movesCheckedAppsInOneBatch() throws Exception {
		freshStart(null);
		installTwo();
		ListView list = open();
		row(list, "便签").findViewById(R.id.cb_check).performClick();
		assertTrue(dialogTexts().toString(), dialogTexts().contains("卸载提醒"));
		dialog().findViewById(R.id.dialog_confirm).performClick();
		row(list, "百度搜索").findViewById(R.id.cb_check).performClick(); // suggested: no warning
		assertTrue(screen(screen).contains("卸载(2)"));

		screen.findViewById(R.id.ll_bottom).findViewById(R.id.btn_uninstall).performClick();
		assertTrue(dialogTexts().toString(), dialogTexts().contains("是否将所选的2个软件放入回收站？"));
		dialog().findViewById(R.id.dialog_confirm).performClick();
		waitUntil(() -> dialogTexts().contains("成功卸载2个软件。"));
		dialog().findViewById(R.id.dialog_confirm).performClick();
		List<String> texts = screen(screen);
		assertTrue(texts.toString(), texts.contains("系统软件(0个)") && texts.contains("没有可以卸载的系统软件"));
		assertEquals(2, DbHelper.getDbUtils(app).findAll(SysAppUninstall.class).size());
	}

	/** U4: a checked row bound again (the row above it removed) keeps its state and asks nothing more. */
	@Test
	public void checkedRowBoundAgainWarnsNoMore() throws Exception {
		freshStart(null);
		installTwo();
		ListView list = open();
		row(list, "便签").findViewById(R.id.cb_check).performClick();
		Dialog warning = dialog();
		warning.findViewById(R.id.dialog_confirm).performClick();
		shadowOf(app.getPackageManager()).removePackage("com.baidu.searchbox");
		sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.baidu.searchbox");
		waitUntil(() -> !screen(screen).contains("百度搜索"));
		assertTrue(screen(screen).contains("卸载(1)"));
		assertEquals(warning, ShadowDialog.getLatestDialog());
	}

	/** U4: after a batch whose checked row had scrolled away, checking one app shows the bottom bar again. */
	@Test
	public void checkAfterBatchShowsBottomBar() throws Exception {
		freshStart(null);
		installSystemApp("com.baidu.searchbox", "百度搜索", "5.1", 3 * 1024);
		for (int i = 10; i < 40; i++) {
			installSystemApp("com.vendor.app" + i, "应用" + i, "1.0", 1024);
		}
		ListView list = open();
		row(list, "百度搜索").findViewById(R.id.cb_check).performClick();
		list.setSelection(30);
		screen(screen);
		screen.findViewById(R.id.ll_bottom).findViewById(R.id.btn_uninstall).performClick();
		dialog().findViewById(R.id.dialog_confirm).performClick();
		waitUntil(() -> dialogTexts().contains("百度搜索已卸载成功。"));
		dialog().findViewById(R.id.dialog_confirm).performClick();
		row(list, "应用31").findViewById(R.id.cb_check).performClick();
		dialog().findViewById(R.id.dialog_confirm).performClick(); // the warning
		assertTrue(screen(screen).contains("卸载(1)"));
	}

	/** U5: installing or removing a package updates the list. */
	@Test
	public void followsPackageChanges() throws Exception {
		freshStart(null);
		installTwo();
		open();
		installSystemApp("com.vendor.music", "音乐", "3.0", 4 * 1024);
		sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.vendor.music");
		waitUntil(() -> screen(screen).contains("音乐"));
		assertTrue(screen(screen).contains("系统软件(3个)"));

		shadowOf(app.getPackageManager()).removePackage("com.vendor.notes");
		sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.vendor.notes");
		waitUntil(() -> !screen(screen).contains("便签"));
		assertTrue(screen(screen).contains("系统软件(2个)"));
	}

	/** U2: without root a row offers "停用", which opens the system's settings page for that app. */
	@Test
	public void turnOffWithoutRootOpensAppSettings() throws Exception {
		freshStart(false);
		installTwo();
		ListView list = open();
		View turnOff = row(list, "便签").findViewById(R.id.btn_turn_off);
		assertEquals(View.VISIBLE, turnOff.getVisibility());
		turnOff.performClick();
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals("package:com.vendor.notes", settings.getDataString());
	}

	/** Nothing removable: the empty message, not an endless spinner. */
	@Test
	public void emptyListShowsItsMessage() throws Exception {
		freshStart(null);
		open();
		assertTrue(screen(screen).contains("没有可以卸载的系统软件"));
	}
}
