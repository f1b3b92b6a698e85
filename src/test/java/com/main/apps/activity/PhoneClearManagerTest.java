/*
 * Exercises the junk-clean screen against a fake external storage and package list. setUp mounts
 * the storage, installs two packages in the shadow package manager, and writes app-data files and
 * .apk fixtures. Each test opens PhoneClearManager, polls the main button's label to learn that
 * the scan or clean has ended, and compares the flattened group and child rows from
 * ClearScreens.rows. The fixture files are then checked for existence to see what a clean removed.
 * holdScan keeps the scan running while one test pauses and resumes the screen.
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

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.dalrarel.apps.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PhoneClearManagerTest {

	/**
	 * Root of the shadow external storage; every fixture is written below it.
	 */
	private File root;
	/**
	 * Kept so tests can check afterwards which fixture files a clean deleted.
	 */
	private File cache, cacheKeep, leftover, installedApk, toolApk, gameApk;

	@Before
	public void setUp() throws Exception {
		// Marks the shadow external storage as mounted before any screen reads it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		// Only these two packages are installed. com.example.gone is not, so its data folder is
		// listed by package name rather than by label.
		install("com.example.cacheapp", "缓存应用");
		install("com.example.installed", "已装应用");
		// 3000 bytes under an installed app's cache folder. keep.dat, beside it under files/, must
		// survive a clean.
		cache = write(new File(root, "Android/data/com.example.cacheapp/cache/img.tmp"), 3000);
		cacheKeep = write(new File(root, "Android/data/com.example.cacheapp/files/keep.dat"), 500);
		// 7000 bytes in the data folder of a package that is not installed.
		leftover = write(new File(root, "Android/data/com.example.gone/files/old.dat"), 7000);
		// The .apk fixtures come from test resources: one for the installed package and two for
		// packages that are not installed, one of them outside Download.
		installedApk = copy("installed.apk", new File(root, "Download/installed.apk"));
		toolApk = copy("tool.apk", new File(root, "Download/tool.apk"));
		gameApk = copy("oldgame.apk", new File(root, "games/oldgame.apk"));
	}

	@Test
	public void scanListsJunkByGroupWithSizes() throws Exception {
		MarketActivity home = Robolectric.buildActivity(MarketActivity.class).setup().get();
		home.findViewById(R.id.entry_clear).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(PhoneClearManager.class.getName(), open.getComponent().getClassName());
		PhoneClearManager activity = scanned(open);

		// The cache group totals 10000, which is 7000 leftover plus 3000 cache, and both rows are
		// checked. The apk group totals the three copied files. Only the installed app's apk is
		// checked, and the group row shows [ ].
		assertEquals(Arrays.asList(
				"应用缓存垃圾 | " + size(10000) + " | [x]",
				"  com.example.gone | 缓存垃圾" + size(7000) + "(建议清理) | [x]",
				"  缓存应用 | 缓存垃圾" + size(3000) + "(建议清理) | [x]",
				"无用安装包 | " + size(installedApk.length() + toolApk.length() + gameApk.length()) + " | [ ]",
				"  已装应用 | [已安装]2.1 | [x]",
				"  小工具 | [未安装]3.5 | [ ]",
				"  旧游戏 | [未安装]1.0 | [ ]"),
				rows(list(activity)));
	}

	@Test
	public void cleanDeletesTheSelectedAndTheFinishScreenOpensSpeedUp() throws Exception {
		final PhoneClearManager activity = scanned();
		tapRow(list(activity), "小工具");
		// The tap checks 小工具. The expected total is therefore both cache files, the installed
		// app's apk and the tool apk, leaving only the game apk out.
		long cleaned = 3000 + 7000 + installedApk.length() + toolApk.length();

		activity.findViewById(R.id.btn).performClick();
		// The button switching to the return-home label marks the end of the clean.
		waitFor(label(activity, R.string.clear_return_home));

		assertFalse(cache.exists());
		assertFalse(leftover.exists());
		assertFalse(installedApk.exists());
		assertFalse(toolApk.exists());
		// The unchecked apk and the non-cache file under an installed app's files/ must both be
		// kept.
		assertTrue(gameApk.exists());
		assertTrue(cacheKeep.exists());
		assertEquals("清理完成", text(activity.getWindow().getDecorView(), R.id.iv_speedup));
		assertEquals("本次共清理:" + size(cleaned), text(activity.getWindow().getDecorView(), R.id.availableSize));
		View toSpeedUp = activity.findViewById(R.id.clear_finish_layout);
		assertTrue(toSpeedUp.isShown());

		// The finish panel opens the speed-up screen and finishes this one.
		toSpeedUp.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhoneSpeedUpActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/** Leftovers, caches and the .apk files of installed apps are selected; after a clean only the rest is left. */
	@Test
	public void selectedByDefaultAndWhatIsLeftAfterAClean() throws Exception {
		PhoneClearManager activity = scanned();
		// Cleans with the default selection only, then scans again in a fresh activity that sees
		// what is left on disk.
		activity.findViewById(R.id.btn).performClick();
		waitFor(label(activity, R.string.clear_return_home));

		PhoneClearManager again = scanned();
		// Both cache files and the installed app's apk are gone, so the cache group disappears and
		// the apk group holds the two apks of packages that are not installed.
		assertEquals(Arrays.asList(
				"无用安装包 | " + size(toolApk.length() + gameApk.length()) + " | [ ]",
				"  小工具 | [未安装]3.5 | [ ]",
				"  旧游戏 | [未安装]1.0 | [ ]"),
				rows(list(again)));
		assertTrue(cacheKeep.exists());
	}

	/** C1: leaving and coming back while the scan runs, the screen waits for the scan's end and its whole list. */
	@Test
	public void comingBackDuringTheScanWaitsForItsEnd() throws Exception {
		// holdScan blocks the scan until release runs. Release sits in finally, so a failed
		// assertion still frees the scan.
		Runnable release = holdScan();
		ActivityController<PhoneClearManager> screen = Robolectric.buildActivity(PhoneClearManager.class);
		try {
			// A full leave-and-return cycle while the scan is still held.
			screen.setup().pause().stop().restart().start().resume();
			// Runs pending main-thread work so the resumed screen's state is in place before it is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("扫描中...", text(screen.get().getWindow().getDecorView(), R.id.iv_speedup));
			assertEquals(screen.get().getString(R.string.clear_stop_scan_btn),
					((Button) screen.get().findViewById(R.id.btn)).getText().toString());
		} finally {
			release.run();
		}
		// Once released, the clean-all label shows the scan has ended. All 7 rows (2 groups plus 5
		// items) must be present.
		waitFor(label(screen.get(), R.string.clear_all_btn));
		assertEquals(7, rows(list(screen.get())).size());
	}

	private PhoneClearManager scanned() throws Exception {
		// An explicit intent without extras, as if the screen were opened from somewhere other
		// than the home entry.
		return scanned(new Intent(RuntimeEnvironment.getApplication(), PhoneClearManager.class));
	}

	private PhoneClearManager scanned(Intent intent) throws Exception {
		// setup() returns before the scan finishes, so waitFor polls until the button shows the
		// clean-all label.
		PhoneClearManager activity = Robolectric.buildActivity(PhoneClearManager.class, intent).setup().get();
		waitFor(label(activity, R.string.clear_all_btn));
		return activity;
	}

	/**
	 * A condition for waitFor that is true once the main button's text equals the given string
	 * resource, re-read on every call.
	 */
	private static Callable<Boolean> label(final PhoneClearManager activity, final int label) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.getString(label).equals(((Button) activity.findViewById(R.id.btn)).getText().toString());
			}
		};
	}

	private static ExpandableListView list(PhoneClearManager activity) {
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list_app);
		// Fails early unless the list is on screen before its rows are read.
		assertTrue(list.isShown());
		return list;
	}

	/**
	 * Formats sizes with the platform Formatter, so the expected strings follow the same units and
	 * locale as the device.
	 */
	private static String size(long bytes) {
		return Formatter.formatFileSize(RuntimeEnvironment.getApplication(), bytes);
	}

	/**
	 * Registers a package with a label and a gray icon. The label is what the scan shows for that
	 * package's cache row.
	 */
	private static void install(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GRAY));
	}

	/**
	 * Writes the given number of zero bytes, creating parent folders first. The file length is
	 * what the size rows add up.
	 */
	private static File write(File file, int bytes) throws Exception {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
		return file;
	}

	private static File copy(String fixture, File file) throws Exception {
		file.getParentFile().mkdirs();
		// Reads a fixture from the /clear/ folder of the test resources.
		InputStream in = PhoneClearManagerTest.class.getResourceAsStream("/clear/" + fixture);
		OutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[4096];
		// Streams in 4 KB chunks until read signals end of stream.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
		return file;
	}
}
