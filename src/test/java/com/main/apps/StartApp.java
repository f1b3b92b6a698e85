/*
 * Launches MainActivity under Robolectric and collects the activities it starts. Each of those is
 * built in turn, and the main looper is pumped so that posted work lands. The collectTexts helper
 * walks the decor view depth-first for visible texts, and the screenshot helper lays the same view
 * out at a fixed size and draws it to a PNG. The server is started first so that the settings can
 * point at it before any screen is built.
 */
package com.main.apps;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.main.apps.activity.MainActivity;
import com.main.apps.entity.SettingInfo;
import com.main.apps.net.MarketServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches MainActivity as the launcher does, follows each screen it opens, prints the
 * screen's visible texts and writes a screenshot of it to target/start-N-Screen.png. The market server stand-in
 * (stubs/server) runs on loopback meanwhile. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage
		// Port 0 lets the server pick a free port; its base URL is then written into the app's
		// settings.
		MarketServer server = MarketServer.start(new File("stubs/server/data"), 0);
		SettingInfo.getInstance().serverUrl = server.getBaseUrl();
		System.out.println("market server stand-in: " + server.getBaseUrl());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, MainActivity.class);
		// setup() runs the activity through create, start, resume and visible. The activities it
		// starts are only recorded, not launched, so they are drained below.
		Robolectric.buildActivity(MainActivity.class, launch).setup();
		List<Intent> started = new ArrayList<Intent>();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			started.add(0, next); // the most recently started comes first
		}
		int n = 0;
		// Screens are numbered from 1, and the number goes into both the printout and the file
		// name; the second screen, for example, writes target/start-2-<SimpleName>.png.
		for (Intent intent : started) {
			next = intent;
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(screen, next).setup().get();
			// One idle runs the tasks posted during setup. The loop then sleeps 100 ms and idles
			// 100 times, about ten seconds in all, so results from background threads posted back
			// to the main thread are delivered before the texts are read.
			ShadowLooper.idleMainLooper();
			// the pages' lists come from the server stand-in
			for (int i = 0; i < 100; i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
			}
			n++;
			System.out.println("== screen " + n + ": " + screen.getSimpleName());
			View root = activity.getWindow().getDecorView();
			List<String> texts = new ArrayList<String>();
			collectTexts(root, texts);
			for (String text : texts) {
				System.out.println("  " + text);
			}
			File png = new File("target/start-" + n + "-" + screen.getSimpleName() + ".png");
			screenshot(root, png);
			System.out.println("  screenshot: " + png.getAbsolutePath());
		}
	}

	private static void collectTexts(View view, List<String> texts) {
		// INVISIBLE and GONE views are both skipped, together with their whole subtrees.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews, which include buttons because they extend TextView, are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	private static void screenshot(View root, File png) throws Exception {
		// Measuring with EXACTLY and laying out at 480x800 gives the tree that size before it is
		// drawn into a bitmap of the same size.
		int width = 480, height = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates target/ if it is missing. PNG is lossless, so the quality value of 100 has no
		// effect.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
