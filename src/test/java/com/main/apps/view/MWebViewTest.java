/*
 * Exercises MWebView's link handling and its JavaScript bridge, the object registered under the
 * name "android". The bridge's methods are reached through call by reflection; they check
 * installed packages, open apps or their detail page, and start, query and install downloads kept
 * as DownloadTask records. The second test shows the bridge is present only while the current page
 * is on the market server's host and port, also after going back.
 */
package com.main.apps.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.webkit.WebViewClient;

import com.main.apps.AppState;
import com.main.apps.activity.AppDetailActivity;
import com.main.apps.entity.AppInfo;
import com.main.apps.entity.DownloadTask;
import com.main.apps.entity.SettingInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class MWebViewTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void resetState() {
		AppState.reset();
	}

	@After
	public void dropState() {
		AppState.reset();
	}

	/**
	 * W2: a link of another scheme opens outside, a bare address stays in the view; a page's "android" object
	 * opens apps and details, and starts, follows and installs downloads.
	 */
	@Test
	public void bridgeActsOnTheAppAndTheDownloads() throws Exception {
		// Mounted storage is set before the download steps below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.notes";
		launcher.activityInfo.name = "com.example.notes.Main";
		// A launcher entry for the notes package lets openApp find its main activity, and
		// installing it lets isIntalledPkg see it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.notes"), launcher);
		shadowOf(app.getPackageManager()).installPackage(packageInfo("com.example.notes"));

		Activity activity = Robolectric.setupActivity(Activity.class);
		MWebView view = new MWebView(activity);
		// The bridge is read right after construction, before any page has loaded.
		Object bridge = shadowOf(view).getJavascriptInterface("android");

		WebViewClient links = shadowOf(view).getWebViewClient();
		links.shouldOverrideUrlLoading(view, "tel:10086");
		assertEquals("tel:10086", shadowOf(app).getNextStartedActivity().getDataString());
		links.shouldOverrideUrlLoading(view, "www.example.com/page");
		assertEquals("http://www.example.com/page", shadowOf(view).getLastLoadedUrl());
		assertNull(shadowOf(app).getNextStartedActivity());

		assertEquals(true, call(bridge, "isIntalledPkg", "com.example.notes"));
		assertEquals(false, call(bridge, "isIntalledPkg", "com.example.weather"));

		// With id 0 and an installed package openApp launches the app; with id 9 and a missing
		// package it opens the detail page for app 9.
		call(bridge, "openApp", 0L, "com.example.notes", "记事本", 5004L);
		assertEquals("com.example.notes.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		call(bridge, "openApp", 9L, "com.example.weather", "天气", 5004L);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(9L, ((AppInfo) detail.getParcelableExtra("appInfo")).sId);

		call(bridge, "downloadApp", 9L, "com.example.weather", "http://127.0.0.1:9/weather.apk", "天气", "");
		// The new task is found by its package; the test only reads it back and never runs the
		// download.
		DownloadTask task = DownloadTask.getDownloadTask(app, 3, "com.example.weather");
		assertNotNull(task);
		assertEquals("http://127.0.0.1:9/weather.apk", task.url);
		assertEquals(false, call(bridge, "isDownloadedPkg", "com.example.weather"));
		assertEquals(0, call(bridge, "getDownloadprogress", "com.example.weather"));

		// Marking the task done and creating its file is what turns isDownloadedPkg true and the
		// progress to 100.
		task.state = DownloadTask.STATE_DONE;
		task.save(app);
		task.getFile().getParentFile().mkdirs();
		task.getFile().createNewFile();
		assertEquals(true, call(bridge, "isDownloadedPkg", "com.example.weather"));
		assertEquals(100, call(bridge, "getDownloadprogress", "com.example.weather"));
		call(bridge, "installApp", "com.example.weather");
		Intent install = shadowOf(app).getNextStartedActivity();
		// The install activity is given the finished task's file.
		assertEquals(task.getFile().getPath(), install.getData().getPath());
	}

	/** W2: the bridge is for the market's own pages; another site's page, by a link or by back, has none. */
	@Test
	public void onlyTheMarketsPagesGetTheBridge() {
		SettingInfo.getInstance().serverUrl = "http://127.0.0.1:8080";
		MWebView view = new MWebView(Robolectric.setupActivity(Activity.class));
		WebViewClient links = shadowOf(view).getWebViewClient();
		String[] pages = { "http://www.example.com/", "http://127.0.0.1:8080/book/novel.htm", "http://127.0.0.1:80/" };
		view.loadUrl(pages[0]);
		// Page 0 is loaded directly and the rest by following links; each is pushed onto the
		// history so goBack has entries, and only page 1 should carry the bridge.
		for (int i = 0; i < pages.length; i++) {
			if (i > 0) {
				links.shouldOverrideUrlLoading(view, pages[i]);
			}
			shadowOf(view).pushEntryToHistory(pages[i]);
			assertEquals(i == 1, shadowOf(view).getJavascriptInterface("android") != null);
		}
		// Going back from page 2 reaches page 1 and restores the bridge; going back once more
		// reaches page 0 and removes it.
		view.goBack();
		assertNotNull(shadowOf(view).getJavascriptInterface("android"));
		view.goBack();
		assertNull(shadowOf(view).getJavascriptInterface("android"));
	}

	private static android.content.pm.PackageInfo packageInfo(String pkg) {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = pkg;
		return info;
	}

	/**
	 * Picks the first public method with the given name and argument count, without checking
	 * types; primitive arguments arrive boxed and invoke unboxes them, and results come back
	 * boxed, so comparing with true or 0 works.
	 */
	private static Object call(Object bridge, String name, Object... args) throws Exception {
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				method.setAccessible(true);
				return method.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
