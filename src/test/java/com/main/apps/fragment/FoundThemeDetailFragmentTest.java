/*
 * Opens a theme from the Found tab's theme list against a MarketServer on stubs/server/data, then
 * checks the detail screen's fields and previews, the full-screen preview pager, and how the
 * bottom button moves a download through progress, pause, continue, install and open. setUp
 * empties the DownloadTask table, so no row left by an earlier test changes the button. openTheme
 * keeps the detail screen's ActivityController so that tests can drive it through pause and
 * resume. Robolectric queues service starts without running them, so runStartedServices builds
 * DownloadService for each queued start, and install fakes installed versions through the package
 * manager shadow. Downloads run on other threads, so the tests synchronise with latches and the
 * polling waitFor.
 */
package com.main.apps.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrarel.apps.R;
import com.main.apps.activity.CommonListActivity;
import com.main.apps.activity.MainActivity;
import com.main.apps.activity.MarketActivity;
import com.main.apps.activity.ThemeImageActivity;
import com.main.apps.download.DownloadService;
import com.main.apps.download.DownloadTaskListener;
import com.main.apps.download.DownloadTaskManager;
import com.main.apps.entity.AppInfo;
import com.main.apps.entity.DownloadTask;
import com.main.apps.entity.SettingInfo;
import com.main.apps.entity.ThemeInfo;
import com.main.apps.net.MarketServer;
import com.main.apps.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A theme opened from the theme list, against the market server stand-in: details, previews, and its
 * download, pause, install and open through the bottom button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class FoundThemeDetailFragmentTest {
	/**
	 * The package of the 清新绿 theme, used both for the served apk's path and to look up its
	 * download row.
	 */
	private static final String GREEN = "com.dalrarel.theme.green";
	/**
	 * The same tree the server serves, which lets downloaded files be compared byte for byte with
	 * their sources.
	 */
	private final File data = new File("stubs/server/data");
	private Application app;
	private MarketServer server;
	/**
	 * Set by openTheme, so a test can cycle the detail screen through its lifecycle.
	 */
	private ActivityController<CommonListActivity> detailScreen;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = MarketServer.start(data, 0);
		SettingInfo.getInstance().serverUrl = server.getBaseUrl();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Deleting every download row gives each test a theme with no download history.
		app.getContentResolver().delete(DownloadTask.CONTENT_URI, null, null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** F4: details, then download with pause and continue, install, and open on coming back installed. */
	@Test
	public void themeDownloadsPausesInstallsAndOpens() throws Exception {
		// atFirstChunk opens at the first progress callback, paused opens when the test has
		// clicked pause, and stopped opens on refreshUI.
		final CountDownLatch atFirstChunk = new CountDownLatch(1);
		final CountDownLatch paused = new CountDownLatch(1);
		final CountDownLatch stopped = new CountDownLatch(1);
		// A value of -1 means not seen yet; downloadStarted records resumedFrom only after a pause
		// has recorded pausedAt.
		final AtomicLong pausedAt = new AtomicLong(-1);
		final AtomicLong resumedFrom = new AtomicLong(-1);
		// holds the download at its first piece until the test has paused it
		DownloadTaskListener holder = (DownloadTaskListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { DownloadTaskListener.class }, (proxy, method, args) -> {
					// The proxy answers every listener method, and equals compares identity so
					// that equality lookups, such as removal from a listener list, match only this
					// instance.
					if (method.getName().equals("equals")) {
						return proxy == args[0];
					} else if (method.getName().equals("downloadProgress") && atFirstChunk.getCount() > 0) {
						// The fourth argument is taken as the bytes downloaded so far, which the
						// percent check below divides by the apk size.
						pausedAt.set((Long) args[3]);
						atFirstChunk.countDown();
						// The download thread is blocked inside the callback for up to ten
						// seconds, so no more bytes arrive until the pause click has been made.
						paused.await(10, TimeUnit.SECONDS);
					} else if (method.getName().equals("downloadStarted") && pausedAt.get() >= 0) {
						// Records the offset the resumed task starts from, to be compared with
						// where the first run was held.
						resumedFrom.set(((DownloadTask) args[0]).downloadSize);
					} else if (method.getName().equals("refreshUI")) {
						// refreshUI is taken as the signal that the paused download has stopped.
						stopped.countDown();
					}
					return null;
				});
		DownloadTaskManager.getInstance().addListener(holder);
		Activity detail = openTheme("清新绿");
		assertEquals("  小绿", text(detail, R.id.author));
		assertEquals("  2", text(detail, R.id.vision));
		// 2097152 bytes is 2 MiB; the expected text uses the app's own formatter, so the test does
		// not depend on the display format.
		assertEquals("  " + Util.formatFileSize(2097152), text(detail, R.id.size));
		assertEquals("  2014-06-01", text(detail, R.id.update_time));
		assertEquals("清新绿主题，简洁好看。", text(detail, R.id.describe));
		assertEquals(3, ((Gallery) detail.findViewById(R.id.gallery)).getCount());
		assertEquals("下载", text(detail, R.id.btn_bottom_download));

		detail.findViewById(R.id.btn_bottom_download).performClick();
		runStartedServices();
		// This blocks until the download thread is held in the listener at its first piece.
		assertTrue(atFirstChunk.await(10, TimeUnit.SECONDS));
		// Idling lets the progress update that was posted to the main thread reach the button.
		shadowOf(Looper.getMainLooper()).idle();
		long size = new File(data, "theme/apk/" + GREEN + ".apk").length();
		// The label is computed with integer division, so for example 500 bytes of a 2000-byte apk
		// reads "25%".
		assertEquals(pausedAt.get() * 100 / size + "%", text(detail, R.id.btn_bottom_download));
		// Pause is clicked while the thread is still held, and only then released, so the pause is
		// seen before any more data arrives.
		detail.findViewById(R.id.btn_bottom_download).performClick();
		paused.countDown();
		assertTrue(stopped.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("继续", text(detail, R.id.btn_bottom_download));

		// Continue queues a new service start, which is run just below.
		detail.findViewById(R.id.btn_bottom_download).performClick();
		runStartedServices();
		waitFor(() -> "安装".equals(text(detail, R.id.btn_bottom_download)));
		// The resumed run starts from the held offset rather than from zero.
		assertEquals(pausedAt.get(), resumedFrom.get());
		File apk = new File(Util.getDownloadedFilePath(DownloadTask.getDownloadTask(app, 3, GREEN)));
		assertArrayEquals(Files.readAllBytes(new File(data, "theme/apk/" + GREEN + ".apk").toPath()),
				Files.readAllBytes(apk.toPath()));

		detail.findViewById(R.id.btn_bottom_download).performClick();
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(apk.getPath(), installer.getData().getPath());
		assertEquals("application/vnd.android.package-archive", installer.getType());

		// back from the installer, which put in an older version, then the theme's own
		install(GREEN, 1);
		// Restarting the kept controller brings the screen back as from the installer and runs its
		// resume again; installed version 1 is below the theme's version, so the label stays 安装.
		detailScreen.pause().stop().restart().start().resume();
		assertEquals("安装", text(detail, R.id.btn_bottom_download));
		install(GREEN, 2);
		detailScreen.pause().stop().restart().start().resume();
		assertEquals("打开", text(detail, R.id.btn_bottom_download));
		detail.findViewById(R.id.btn_bottom_download).performClick();
		// install registered a launcher activity in the package, so 打开 starts an activity there.
		assertEquals(GREEN, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		// DownloadTaskManager is a shared singleton, so the proxy is removed here to keep it out
		// of later tests.
		DownloadTaskManager.getInstance().removeListener(holder);
	}

	/** F5: a tap on a preview opens the full-screen previews on that picture. */
	@Test
	public void galleryTapOpensThatPreview() throws Exception {
		Activity detail = openTheme("星空蓝");
		Gallery gallery = (Gallery) detail.findViewById(R.id.gallery);
		// Position 2 is the third preview; no view is passed.
		gallery.performItemClick(null, 2, 2);
		Intent previews = shadowOf(app).getNextStartedActivity();
		assertEquals(ThemeImageActivity.class.getName(), previews.getComponent().getClassName());

		ThemeImageActivity images = Robolectric.buildActivity(ThemeImageActivity.class, previews).setup().get();
		ViewPager pager = (ViewPager) images.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// The pager opens on the picture that was tapped.
		assertEquals(2, pager.getCurrentItem());
		pager.getChildAt(0).performClick();
		assertTrue(images.isFinishing());
	}

	/** H7: a download the last run left unfinished goes on when the app is started again. */
	@Test
	public void launchResumesUnfinishedDownload() throws Exception {
		Activity detail = openTheme("暖阳橙");
		detail.findViewById(R.id.btn_bottom_download).performClick();
		// Dropping the queued start leaves a saved download row that nothing is running.
		shadowOf(app).clearStartedServices(); // the app stops before its download runs
		String orange = ((ThemeInfo) detail.getIntent().getParcelableExtra("entity")).pkg;

		// A fresh launcher start of MainActivity is expected to queue the service again for the
		// unfinished row.
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class)).setup();
		runStartedServices();
		waitFor(() -> DownloadTask.getDownloadTask(app, 3, orange).state == DownloadTask.STATE_DONE);
		assertArrayEquals(Files.readAllBytes(new File(data, "theme/apk/" + orange + ".apk").toPath()),
				Files.readAllBytes(new File(Util.getDownloadedFilePath(DownloadTask.getDownloadTask(app, 3, orange)))
						.toPath()));
	}

	/** The button follows each change of the download's row and the installed version. */
	@Test
	public void buttonFollowsDownloadStateAndInstalledVersion() throws Exception {
		Activity detail = openTheme("清新绿");
		// The task is built from the screen's own entity, so saving it updates the row the button
		// follows.
		DownloadTask task = DownloadTask.convert(
				new AppInfo().convert((ThemeInfo) detail.getIntent().getParcelableExtra("entity")));
		task.type = 3;
		// labels and states are paired by index; for example, i = 1 saves state 2 with 37 of 100
		// bytes, and the button reads "37%".
		String[] labels = { "0%", "37%", "继续", "安装", "安装中" };
		int[] states = { 0, 2, 4, 5, 6 };
		// With a total of 100, the downloaded size reads directly as the percentage.
		task.totalSize = 100;
		for (int i = 0; i < states.length; i++) {
			task.state = states[i];
			task.downloadSize = i == 1 ? 37 : 0;
			task.save(app);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(labels[i], text(detail, R.id.btn_bottom_download));
		}
		// After an older version is installed, the labels for states 4, 5 and 6 stay the same.
		install(GREEN, 1);
		for (int state : new int[] { 4, 5, 6 }) {
			task.state = state;
			task.save(app);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(state == 4 ? "继续" : state == 5 ? "安装" : "安装中", text(detail, R.id.btn_bottom_download));
		}
		// Once the theme's own version is installed, the button reads 打开 whatever the row's state.
		install(GREEN, 2);
		for (int state : new int[] { 4, 5, 6 }) {
			task.state = state;
			task.save(app);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("打开", text(detail, R.id.btn_bottom_download));
		}
	}

	/** With the server gone the download stops and offers to continue, leaving no file. */
	@Test
	public void failedDownloadOffersContinue() throws Exception {
		Activity detail = openTheme("清新绿");
		// The server is stopped only after the detail screen has loaded, so only the download
		// fails.
		server.stop();
		detail.findViewById(R.id.btn_bottom_download).performClick();
		runStartedServices();
		waitFor(() -> "继续".equals(text(detail, R.id.btn_bottom_download)));
		// A failed download leaves no file path.
		assertNull(Util.getDownloadedFilePath(DownloadTask.getDownloadTask(app, 3, GREEN)));
		// The server is restarted so that tearDown has a running server to stop.
		server = MarketServer.start(data, 0);
	}

	/** Opens the home screen and, on the Found tab's theme list, the theme of that title. */
	private Activity openTheme(String title) throws Exception {
		MarketActivity.actionMarketActivity(app, false, null);
		Activity market = Robolectric.buildActivity(MarketActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		// The theme list arrives from the server asynchronously.
		waitFor(() -> FoundFragmentTest.texts(market).contains(title));
		View row = FoundFragmentTest.findText(market.getWindow().getDecorView(), title);
		// The row is found by climbing from the title until it reaches the ListView's direct
		// child, however deep the title sits.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		// The controller is kept for later lifecycle calls, and the activity is returned from it.
		detailScreen = Robolectric.buildActivity(CommonListActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return detailScreen.get();
	}

	/**
	 * Installing the same package again replaces the recorded version, and the launcher activity
	 * package + ".Main" is added only if it is missing, so repeated calls are allowed.
	 */
	private void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** Runs the download service for each start the app asked for, as the system would. */
	private void runStartedServices() {
		Intent intent;
		// This drains every queued start; starts for services other than DownloadService are taken
		// off the queue and ignored.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
				// Create and startCommand stand in for the system starting the service.
				Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 0);
			}
		}
	}

	/**
	 * Unlike the Found tab helper, this one runs every posted task with a full idle before
	 * sleeping, instead of advancing the clock.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Throws ClassCastException if the id belongs to a view that is not a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
