/*
 * Drives the push flow under Robolectric: launching MainActivity registers for pushes, a broadcast
 * with the push agent's receive action becomes a notification, and click broadcasts carrying a
 * JSON message start the activity the message names. AppState.reset runs before and after each
 * test so singleton state from one test cannot leak into the next. A received message only reaches
 * a notification once runCommonService runs the CommonService intent the receiver starts, because
 * Robolectric records started services without running them.
 */
package com.main.apps.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.main.apps.AppState;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.main.apps.activity.AppDetailActivity;
import com.main.apps.activity.MainActivity;
import com.main.apps.browser.BrowserActivity;
import com.main.apps.entity.AppInfo;
import com.main.apps.entity.SettingInfo;
import com.main.apps.service.CommonServiceRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void resetState() {
		AppState.reset();
	}

	@After
	public void dropState() {
		AppState.reset();
	}

	/** P1/P2: the launch registers for both pushes and stores the tokens; a pushed message becomes a notification. */
	@Test
	public void tokenIsStoredAndAMessageIsShown() throws Exception {
		Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
		// Registration results are posted to the main looper, so it is idled before the stored
		// tokens are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(SettingInfo.getInstance().pushTag);
		// Only the first token's length, 32 characters, is checked, not its value.
		assertEquals(32, SettingInfo.getInstance().pushTag.length());
		assertNotNull(SettingInfo.getInstance().umengPushToken);

		Intent push = new Intent(PushEventReceiver.ACTION_RECEIVE).setPackage(app.getPackageName());
		// The message travels as UTF-8 bytes under msg_data; the same text is looked for among the
		// posted notifications below.
		push.putExtra("msg_data", "今晚八点更新".getBytes("UTF-8"));
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver passes the text on to CommonService with action "i", which has to run
		// before anything is posted.
		runCommonService();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = null;
		for (Notification posted : shadowOf(nm).getAllNotifications()) {
			// Content text is a CharSequence, so String.valueOf turns it into a string first; if
			// several match, the last one is kept.
			if ("今晚八点更新".equals(String.valueOf(shadowOf(posted).getContentText()))) {
				notification = posted;
			}
		}
		assertNotNull(notification);
		// The saved intent is what the pending intent would start when the notification is tapped.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(true, open.getBooleanExtra("fromNotification", false));
	}

	/** P2: a notification click of type 1, 2, 3 and 4 opens the app, the browser, the url and the app detail. */
	@Test
	public void notificationClicksOpenWhatTheyName() {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.notes";
		ActivityInfo main = new ActivityInfo();
		main.packageName = installed.packageName;
		main.name = "com.example.notes.Main";
		installed.activities = new ActivityInfo[] { main };
		// Gives the package manager a package with one activity, so a type 1 click naming it can
		// resolve a launch target.
		shadowOf(app.getPackageManager()).installPackage(installed);

		click("[{\"type\":1},{\"package\":\"com.example.notes\"},{\"class\":\"com.example.notes.Main\"}]");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.notes.Main", started.getComponent().getClassName());

		// The same type 1 message for a package that is not installed falls back to viewing its
		// url.
		click("[{\"type\":1},{\"package\":\"com.example.absent\"},{\"url\":\"http://127.0.0.1/absent\"}]");
		started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/absent"), started.getData());

		click("[{\"type\":2},{\"url\":\"http://127.0.0.1/news\"}]");
		started = shadowOf(app).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
		// The browser is built from the started intent to check what its web view loaded; the web
		// view is the first child of the first fragment's root view.
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
		WebView page = (WebView) ((ViewGroup) browser.getSupportFragmentManager().getFragments().get(0).getView())
				.getChildAt(0);
		assertEquals("http://127.0.0.1/news", shadowOf(page).getLastLoadedUrl());

		// Type 3 views the url with the intent limited to the named package.
		click("[{\"type\":3},{\"url\":\"http://127.0.0.1/page\"},{\"package\":\"com.example.notes\"}]");
		started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("com.example.notes", started.getPackage());

		click("[{\"type\":4},{\"id\":42}]");
		started = shadowOf(app).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), started.getComponent().getClassName());
		// The id from the message arrives as the AppInfo's sId, a long.
		assertEquals(42L, ((AppInfo) started.getParcelableExtra("appInfo")).sId);
	}

	/**
	 * Each message is a JSON array of one-key objects, the type first and then its arguments; the
	 * click broadcast carries receiveType 4, and idling lets the receiver act before the test
	 * reads started activities.
	 */
	private void click(String pushMsg) {
		Intent click = new Intent(PushEventReceiver.ACTION_CLICK).setPackage(app.getPackageName());
		click.putExtra("receiveType", 4);
		click.putExtra("pushMsg", pushMsg);
		app.sendBroadcast(click);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void runCommonService() {
		Intent intent;
		// getNextStartedService removes each intent it returns, so the loop drains the queue;
		// intents with any other action are dropped without running.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if ("i".equals(intent.getStringExtra("action"))) {
				CommonServiceRunner.run(intent);
			}
		}
	}
}
