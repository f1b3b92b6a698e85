package com.main.apps.activity;

import static com.mo8.appremove.UninstallTestSupport.dialog;
import static com.mo8.appremove.UninstallTestSupport.dialogTexts;
import static com.mo8.appremove.UninstallTestSupport.freshStart;
import static com.mo8.appremove.UninstallTestSupport.installSystemApp;
import static com.mo8.appremove.UninstallTestSupport.row;
import static com.mo8.appremove.UninstallTestSupport.screen;
import static com.mo8.appremove.UninstallTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dalrarel.apps.R;
import com.mo8.andashi.rest.entites.SysAppUninstall;
import com.mo8.andashi.utils.DbHelper;
import com.mo8.autoboot.TestApps;

import java.util.List;

/**
 * The recycle bin (U6-U9), opened from the home screen. Rooted: stubs/bin's su is on PATH.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRecycleActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private AppRecycleActivity screen;

	/** Home screen → "回收站", then waits for the bin to be read. */
	private ListView open() throws Exception {
		MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
		market.findViewById(R.id.entry_recycle).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		screen = Robolectric.buildActivity(AppRecycleActivity.class, next).setup().get();
		waitUntil(() -> screen.findViewById(R.id.rl_progress).getVisibility() == View.GONE);
		return (ListView) screen.findViewById(R.id.ll_app_list);
	}

	/** Two apps put in the bin as the uninstall manager leaves them: disabled, with their rows. */
	private void binTwo() throws Exception {
		bin(new String[] { "com.vendor.notes", "便签", "2.0.1" }, new String[] { "com.vendor.music", "音乐", "3.0" });
	}

	private void bin(String[]... apps) throws Exception {
		for (String[] app : apps) {
			SysAppUninstall row = new SysAppUninstall();
			row.setPkgName(app[0]);
			row.setLabel(app[1]);
			row.setVersionName(app[2]);
			row.setFilePath(installSystemApp(app[0], app[1], app[2], 2048).applicationInfo.sourceDir);
			row.setApkSize(2048);
			DbHelper.getDbUtils(this.app).save(row);
		}
	}

	/** U6: the bin lists the apps moved into it, with size and version. */
	@Test
	public void listsRecycledApps() throws Exception {
		freshStart(null);
		binTwo();
		open();
		List<String> texts = screen(screen);
		assertTrue(texts.toString(), texts.containsAll(List.of("回收站中有2个软件", "便签", "2K", "2.0.1", "音乐", "3.0")));
	}

	/** U7: a checked app is restored through confirm, progress and summary, and leaves the bin. */
	@Test
	public void restoresCheckedApp() throws Exception {
		freshStart(null);
		binTwo();
		ListView list = open();
		row(list, "便签").findViewById(R.id.cb_check).performClick();
		screen.findViewById(R.id.btn_recycle).performClick();
		assertTrue(dialogTexts().toString(), dialogTexts().contains("是否恢复所选的1个软件？"));
		dialog().findViewById(R.id.dialog_confirm).performClick();
		waitUntil(() -> dialogTexts().contains("便签已恢复。"));
		List<String> texts = screen(screen);
		assertTrue(texts.toString(), texts.contains("回收站中有1个软件") && texts.contains("音乐"));
		assertFalse(texts.contains("便签"));
		assertEquals(1, DbHelper.getDbUtils(app).findAll(SysAppUninstall.class).size());

		// Two checked of four restored: no stale bar is left; a new check shows it again.
		bin(new String[] { "com.vendor.weather", "天气", "1.0" }, new String[] { "com.vendor.notes", "便签", "2.0.1" },
				new String[] { "com.vendor.input", "搜狗输入法", "8.0" });
		list = open();
		row(list, "天气").findViewById(R.id.cb_check).performClick();
		row(list, "搜狗输入法").findViewById(R.id.cb_check).performClick();
		screen.findViewById(R.id.btn_recycle).performClick();
		dialog().findViewById(R.id.dialog_confirm).performClick();
		waitUntil(() -> dialogTexts().contains("成功恢复2个软件。"));
		dialog().findViewById(R.id.dialog_confirm).performClick();
		assertTrue(screen(screen).toString(), screen(screen).containsAll(List.of("音乐", "便签")));
		assertEquals(View.GONE, screen.findViewById(R.id.ll_bottom).getVisibility());
		row(list, "便签").findViewById(R.id.cb_check).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_bottom).getVisibility());
		assertTrue(screen(screen).contains("恢复(1)"));
	}

	/** U9: the checked apps are removed from the phone for good (the shell is asked) and leave the bin. */
	@Test
	public void deletesCheckedAppsForGood() throws Exception {
		freshStart(null);
		binTwo();
		TestApps.clearShellLog();
		ListView list = open();
		row(list, "音乐").findViewById(R.id.cb_check).performClick();
		row(list, "便签").findViewById(R.id.cb_check).performClick();
		assertTrue(screen(screen).contains("彻底删除(2)"));
		screen.findViewById(R.id.btn_uninstall).performClick();
		assertTrue(dialogTexts().toString(), dialogTexts().contains("是否彻底删除2个软件？"));
		dialog().findViewById(R.id.dialog_confirm).performClick();
		waitUntil(() -> dialogTexts().contains("成功删除2个软件。"));
		assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("释放空间", "4K")));
		assertTrue(TestApps.shellLog(), TestApps.shellLog().contains("pm uninstall com.vendor.music")
				&& TestApps.shellLog().contains("pm uninstall com.vendor.notes"));
		List<String> texts = screen(screen);
		assertTrue(texts.toString(), texts.contains(screen.getString(R.string.recycle_empty)));
		assertFalse(texts.contains("音乐") || texts.contains("便签"));
	}

	/** U8: without root the bin is the user-disabled system apps; "启用" opens the app's settings page. */
	@Test
	public void turnOnWithoutRootOpensAppSettings() throws Exception {
		freshStart(false);
		installSystemApp("com.vendor.notes", "便签", "2.0.1", 2048);
		app.getPackageManager().setApplicationEnabledSetting("com.vendor.notes",
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
		ListView list = open();
		View turnOn = row(list, "便签").findViewById(R.id.btn_turn_on);
		assertEquals("启用", ((android.widget.TextView) turnOn).getText().toString());
		turnOn.performClick();
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals("package:com.vendor.notes", settings.getDataString());
	}
}
