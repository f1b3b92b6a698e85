/*
 * Tests the speed-up screen, which lists running apps and force-stops the selected ones. setUp
 * gives the shadow ActivityManager 1024 MB free of 2048 MB and three running services. Each
 * service has a pid whose private dirty memory ShadowProcessMemory reports from its static map.
 * Each test opens PhoneSpeedUpActivity and waits on the main button's label. It then checks the
 * memory figures, the grouped rows, which packages were force-stopped, and the links to the
 * uninstall and update lists.
 */
package com.main.apps.activity;

import static com.main.apps.activity.ClearScreens.holdScan;
import static com.main.apps.activity.ClearScreens.rows;
import static com.main.apps.activity.ClearScreens.tapRow;
import static com.main.apps.activity.ClearScreens.text;
import static com.main.apps.activity.ClearScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dalrarel.apps.R;
import com.main.apps.database.DbContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Swaps in ShadowProcessMemory so getProcessMemoryInfo returns the sizes that run registers per
 * pid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class PhoneSpeedUpActivityTest {

	private ActivityManager am;
	/**
	 * The services handed to the shadow ActivityManager. run appends to this list, so setServices
	 * must be called after the last run.
	 */
	private final List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();

	@Before
	public void setUp() {
		am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 1 GB available of 2 GB total. The tests expect 1024MB可用 and a used share of 50, since
		// (2048 - 1024) / 2048 is 50%.
		memory.availMem = 1024L * 1024 * 1024;
		memory.totalMem = 2048L * 1024 * 1024;
		shadowOf(am).setMemoryInfo(memory);
		// Two user apps of 40960 KB and 20480 KB and one system app of 30720 KB, keyed by pids 101
		// to 103.
		run("com.example.music", "音乐", false, 101, 40960);
		run("com.example.chat", "聊天", false, 102, 20480);
		run("com.example.system", "系统服务", true, 103, 30720);
		shadowOf(am).setServices(services);
	}

	@After
	public void tearDown() {
		// The map is static, so it is emptied after every test to keep pids from reaching the next
		// one.
		ShadowProcessMemory.PRIVATE_DIRTY_KB.clear();
	}

	@Test
	public void listsRunningAppsAndStopsTheSelected() throws Exception {
		MarketActivity home = Robolectric.buildActivity(MarketActivity.class).setup().get();
		home.findViewById(R.id.entry_speedup).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(PhoneSpeedUpActivity.class.getName(), open.getComponent().getClassName());
		PhoneSpeedUpActivity activity = scanned(open);
		assertEquals("1024MB可用", text(activity.getWindow().getDecorView(), R.id.availableSize));
		assertEquals("50", text(activity.getWindow().getDecorView(), R.id.iv_scanSize));
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list_app);
		// Tapping 聊天 unchecks it, leaving only 音乐 selected for the stop.
		tapRow(list, "聊天");

		activity.findViewById(R.id.btn).performClick();
		waitFor(label(activity, R.string.speed_finish_btn));

		// Shadow.extract returns the active ShadowProcessMemory, which inherits the force-stop
		// record of ShadowActivityManager.
		ShadowProcessMemory shadow = Shadow.extract(am);
		assertTrue(shadow.isPackageForceStopped("com.example.music"));
		assertFalse(shadow.isPackageForceStopped("com.example.chat"));
		assertFalse(shadow.isPackageForceStopped("com.example.system"));
		// Freed memory equals the stopped app's 40960 KB, shown as 40.0MB.
		assertEquals("释放了40.0MB", text(activity.getWindow().getDecorView(), R.id.availableSize));
		assertEquals("加速完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linksOpenTheUninstallManagerAndTheUpdateList() throws Exception {
		PhoneSpeedUpActivity activity = scanned();
		// The finish panel opens the uninstall manager with from = -33 and finishes the speed-up
		// screen.
		activity.findViewById(R.id.clear_finish_layout).performClick();
		Intent uninstall = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonListActivity.class.getName(), uninstall.getComponent().getClassName());
		assertEquals(-33L, uninstall.getLongExtra("from", 0));
		assertEquals("卸载管理", uninstall.getStringExtra("title"));
		assertTrue(activity.isFinishing());

		// A row in update_app, inserted before a fresh scan, makes the update counter show 1.
		// Clicking the counter opens the update list with from = -18.
		ContentValues update = new ContentValues();
		update.put("packageName", "com.example.music");
		update.put("title", "音乐");
		update.put("versionName", "2.0");
		DbContent.getDb().insert("update_app", null, update);
		activity = scanned();
		assertEquals("1", text(activity.getWindow().getDecorView(), R.id.appupdate_count));
		activity.findViewById(R.id.appupdate_count).performClick();
		Intent updates = shadowOf(activity).getNextStartedActivity();
		assertEquals(-18L, updates.getLongExtra("from", 0));
		CommonListActivity list = Robolectric.buildActivity(CommonListActivity.class, updates).setup().get();
		assertEquals("更新管理", list.getSupportActionBar().getTitle().toString());
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals(1, rows.getAdapter().getCount());
		// A row joins the title and the version name with two spaces.
		assertEquals("音乐  2.0", rows.getAdapter().getItem(0));
	}

	/** User apps are proposed for stopping; system apps, idle ones and the market's own are not. */
	@Test
	public void userAppsAreSelectedSystemAppsKept() throws Exception {
		// Adds the app's own package (label null, so not reinstalled), a launcher package, and an
		// idle package with 0 KB. The expected list below holds none of them.
		run(RuntimeEnvironment.getApplication().getPackageName(), null, false, 104, 10000);
		run("com.dalrarel.launcher", "桌面", false, 105, 5000);
		run("com.example.idle", "空闲", false, 106, 0);
		// Called again so the shadow sees the extended service list.
		shadowOf(am).setServices(services);

		PhoneSpeedUpActivity activity = scanned();
		// The stop group counts the two user apps, 40.0MB and 20.0MB, both checked. The system app
		// sits unchecked in the keep group.
		assertEquals(Arrays.asList(
				"建议结束 | （2） | [x]",
				"  音乐 | 40.0MB | [x]",
				"  聊天 | 20.0MB | [x]",
				"建议保留 | （1） | [ ]",
				"  系统服务 | 30.0MB | [ ]"),
				rows((ExpandableListView) activity.findViewById(R.id.list_app)));
	}

	/** C3: leaving and coming back while the scan runs, the button waits for the scan's end and its whole list. */
	@Test
	public void comingBackDuringTheScanWaitsForItsEnd() throws Exception {
		// The scan is held so it is still running through the pause and resume; release sits in
		// finally.
		Runnable release = holdScan();
		ActivityController<PhoneSpeedUpActivity> screen = Robolectric.buildActivity(PhoneSpeedUpActivity.class);
		try {
			screen.setup();
			// Waits until the progress view runs, so the leave-and-return happens mid-scan rather
			// than before the scan starts.
			waitFor(() -> screen.get().speedUpProgressView.isRunning());
			screen.pause().stop().restart().start().resume();
			shadowOf(Looper.getMainLooper()).idle();
			// While the scan is held, the resumed screen's button must not take clicks.
			assertFalse(screen.get().findViewById(R.id.btn).isClickable());
		} finally {
			release.run();
		}
		waitFor(label(screen.get(), R.string.speed_up_all_btn));
		// After release the full list appears: 2 groups and 3 apps make 5 rows.
		assertEquals(5, rows((ExpandableListView) screen.get().findViewById(R.id.list_app)).size());
	}

	private PhoneSpeedUpActivity scanned() throws Exception {
		return scanned(new Intent(RuntimeEnvironment.getApplication(), PhoneSpeedUpActivity.class));
	}

	private PhoneSpeedUpActivity scanned(Intent intent) throws Exception {
		PhoneSpeedUpActivity activity = Robolectric.buildActivity(PhoneSpeedUpActivity.class, intent).setup().get();
		// Polls until the button shows the speed-up-all label, which means the scan has ended.
		waitFor(label(activity, R.string.speed_up_all_btn));
		return activity;
	}

	private static Callable<Boolean> label(final PhoneSpeedUpActivity activity, final int label) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.getString(label).equals(((Button) activity.findViewById(R.id.btn)).getText().toString());
			}
		};
	}

	/** A running app: installed (unless label is null: already installed), with one service in process pid. */
	private void run(String pkg, String label, boolean system, int pid, int privateDirtyKb) {
		// A null label skips installing, for a package that is already present, such as the app
		// under test.
		if (label != null) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			info.applicationInfo.nonLocalizedLabel = label;
			// In setUp, only this flag sets 系统服务 apart from the two user apps.
			info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.service = new ComponentName(pkg, pkg + ".Service");
		service.pid = pid;
		services.add(service);
		// Ties the pid to its memory size for ShadowProcessMemory. A later run with the same pid
		// overwrites the entry.
		ShadowProcessMemory.PRIVATE_DIRTY_KB.put(pid, privateDirtyKb);
	}
}
