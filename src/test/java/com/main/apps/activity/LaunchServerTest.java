/*
 * Tests the launch paths that talk to a local market server, started from the files under
 * stubs/server/data, with the settings pointed at its base URL. Each test launches MainActivity
 * through Launcher, which returns the intents it started. The test then builds those screens or
 * runs the recorded services by hand. waitFor polls until network results reach the screen, the
 * database or the notification manager. startServer and stopServer bracket every test with
 * AppState.reset, and startServer marks the update check as just done, so only the update test
 * triggers it.
 */
package com.main.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.main.apps.AppState;
import com.dalrarel.apps.R;
import com.main.apps.database.DbContent;
import com.main.apps.download.DownloadService;
import com.main.apps.entity.AppInfo;
import com.main.apps.entity.DownloadTask;
import com.main.apps.entity.SettingInfo;
import com.main.apps.net.MarketServer;
import com.main.apps.service.CommonServiceRunner;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The launch's server-backed parts, with the market server stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class LaunchServerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private MarketServer server;

	@Before
	public void startServer() throws Exception {
		AppState.reset();
		// Port 0 is passed, so every URL in the tests is read back from getBaseUrl rather than
		// assumed.
		server = MarketServer.start(new File("stubs/server/data"), 0);
		SettingInfo.getInstance().serverUrl = server.getBaseUrl();
		// Setting shownGuide to 1 keeps the first-launch guide out of the started intents, so
		// indexes 0 and 1 are the ad and home screens.
		SettingInfo.getInstance().shownGuide = 1;
		// Only the update test lets the launch check for a new version (a check runs at most once a day).
		SettingInfo.getInstance().lastCheckAppUpdateTime = System.currentTimeMillis();
	}

	@After
	public void stopServer() {
		AppState.reset();
		server.stop();
	}

	/** H4: a launch stores the server's ad; the next one shows it, and a tap opens the app it names. */
	@Test
	public void servedAdShowsOnTheNextLaunchAndOpensItsApp() throws Exception {
		// The first launch fetches and stores the ad; the test waits until the database returns ad
		// items before launching again.
		Launcher.launch(new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return DbContent.ScreenAdInfo.getItems() != null;
			}
		});

		// The second launch finds the stored ad, so the ad screen is started first and the home
		// screen second.
		List<Intent> started = Launcher.launch(new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class));
		assertEquals(ScreenAdActivity.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals(MarketActivity.class.getName(), started.get(1).getComponent().getClassName());
		ScreenAdActivity ad = Robolectric.buildActivity(ScreenAdActivity.class, started.get(0)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ad.getString(R.string.app_name), ((TextView) ad.findViewById(R.id.app_title)).getText().toString());
		assertEquals(View.VISIBLE, ad.findViewById(R.id.close_ad).getVisibility());

		// Tapping the ad opens the detail screen for app 7, the id the served ad carries. The ad
		// screen then finishes itself; advancing the main looper 1.1 s is enough for that.
		ad.findViewById(R.id.app_adview).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(7L, ((AppInfo) detail.getParcelableExtra("appInfo")).sId);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(ad.isFinishing());
	}

	/** H2: w=s opens list N with the server's apps; w=a opens app N's detail, whose button downloads it. */
	@Test
	public void linksOpenTheServersListAndAppDetail() throws Exception {
		// w=s with id=12 asks for list 12, titled by t. The rows load asynchronously, so the test
		// polls for one known app before checking that another server app is absent.
		Intent list = Launcher.launch(view("http://127.0.0.1/open?w=s&id=12&t=装机必备")).get(0);
		CommonListActivity listScreen = Robolectric.buildActivity(CommonListActivity.class, list).setup().get();
		final ListView listView = (ListView) listScreen.findViewById(R.id.list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(listView).contains("天气");
			}
		});
		List<String> shown = texts(listView);
		assertTrue(shown.contains("记事本"));
		assertTrue(!shown.contains("计算器"));
		assertEquals("装机必备", listScreen.getSupportActionBar().getTitle().toString());

		// w=a with id=8 opens app 8's detail; its description comes from the server, so the text
		// is polled.
		Intent detail = Launcher.launch(view("http://127.0.0.1/open?w=a&id=8&t=天气")).get(0);
		final AppDetailActivity detailScreen = Robolectric.buildActivity(AppDetailActivity.class, detail).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TextView) detailScreen.findViewById(R.id.app_detail_des)).getText().toString()
						.equals("未来七天的天气预报。");
			}
		});
		Button button = (Button) detailScreen.findViewById(R.id.app_detail_btn);
		assertEquals("下载", button.getText().toString());
		// The click changes the label at once and records a DownloadTask. Its URL shows the APK
		// path is built from the server base URL plus the package name.
		button.performClick();
		assertEquals("下载中", button.getText().toString());
		DownloadTask task = DownloadTask.getDownloadTask(app, 3, "com.example.weather");
		assertEquals(server.getBaseUrl() + "/app/apk/com.example.weather.apk", task.url);

		// Storage is marked mounted before any service runs. Robolectric only records startService
		// calls, so each queued DownloadService start is created and given its command by hand.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent start;
		while ((start = shadowOf(app).getNextStartedService()) != null) {
			if (DownloadService.class.getName().equals(start.getComponent().getClassName())) {
				Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 0);
			}
		}
		final Button done = button;
		// The test ends once the button shows the install label, the last step of the download
		// path.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "安装".equals(done.getText().toString());
			}
		});
	}

	/** H5: with a newer version on the server, the launch tells the user. */
	@Test
	public void newerVersionIsAnnounced() throws Exception {
		// A zero time makes the once-a-day check due. Advancing one second of main-looper time
		// lets the launch run it, and a positive stored time shows the check was recorded.
		SettingInfo.getInstance().lastCheckAppUpdateTime = 0;
		Launcher.launch(new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(SettingInfo.getInstance().lastCheckAppUpdateTime > 0);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The update notification is matched by the APK URI its tap intent carries, built from
		// this test's server URL.
		final Uri apk = Uri.parse(server.getBaseUrl() + "/app/apk/com.dalrarel.apps.apk");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return updateNotification(nm, apk) != null;
			}
		});
		Notification notification = updateNotification(nm, apk);
		assertEquals("发现新版本 1.1", shadowOf(notification).getContentTitle().toString());
		assertEquals("修复了一些问题，加快了清理速度。", shadowOf(notification).getContentText().toString());
	}

	/** The notification whose tap opens apk (an earlier test's check may still post one of its own). */
	private static Notification updateNotification(NotificationManager nm, Uri apk) {
		// Scans every posted notification and compares the saved intent's data with apk. Returning
		// null when none match keeps waitFor polling.
		for (Notification notification : shadowOf(nm).getAllNotifications()) {
			if (apk.equals(shadowOf(notification.contentIntent).getSavedIntent().getData())) {
				return notification;
			}
		}
		return null;
	}

	/** H6: every launch starts CommonService "g", which keeps the server's book list for the Book tab. */
	@Test
	public void startupServiceKeepsTheBookList() throws Exception {
		// Started services are only recorded, so the test drains them all and runs each one whose
		// action extra is g.
		Launcher.launch(new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class));
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			if ("g".equals(service.getStringExtra("action"))) {
				CommonServiceRunner.run(service);
			}
		}
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SettingInfo.getInstance().getBookUrl() != null;
			}
		});
		// The stored book value is parsed as a JSON array; the served data holds three entries,
		// the first titled as checked.
		JSONArray books = new JSONArray(SettingInfo.getInstance().getBookUrl());
		assertEquals(3, books.length());
		assertEquals("小说", books.getJSONObject(0).getString("title"));
	}

	private static List<String> texts(ListView listView) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			// Rows whose title view is missing or not a TextView add nothing, so only named rows
			// are compared.
			View row = listView.getAdapter().getView(i, null, listView);
			View title = row.findViewById(R.id.title);
			if (title instanceof TextView) {
				texts.add(((TextView) title).getText().toString());
			}
		}
		return texts;
	}

	private Intent view(String uri) {
		// Each link is sent explicitly to MainActivity as an ACTION_VIEW intent carrying the
		// parsed URI.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, MainActivity.class);
	}

	/**
	 * Polls up to 2000 times with 10 ms sleeps, about 20 s in all, idling the main looper between
	 * tries so posted callbacks run. The final assertTrue fails the test if the condition never
	 * held.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 2000 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}
}
