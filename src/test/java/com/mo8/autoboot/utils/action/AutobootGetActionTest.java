/*
 * Checks under Robolectric that AutobootGetAction keeps its scan of installed apps and reuses it.
 * The handler records the what code of every message the action posts. The first query scans, and
 * later queries only replay. A package-removal broadcast makes the next query scan again. Before
 * each case, two packages with a BOOT receiver are installed, and each step reads the action's
 * static getData() and changeBySelf state.
 */
package com.mo8.autoboot.utils.action;

import static com.mo8.autoboot.TestApps.BOOT;
import static com.mo8.autoboot.TestApps.receiver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mo8.autoboot.TestApps;
import com.mo8.autoboot.model.AutoBootNewBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutobootGetActionTest {
	private Application app;
	private final List<Integer> messages = new ArrayList<Integer>();
	/**
	 * Bound to the main looper, so posted messages reach the list only when the test idles that
	 * looper.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestApps.reset();
		TestApps.install(app, "org.demo.alarm", "Alarm", receiver(".Boot", BOOT));
		TestApps.install(app, "org.demo.news", "News", receiver(".Boot", BOOT));
	}

	/**
	 * Clears the list and runs the action's background work on the test thread. It then idles the
	 * main looper so every posted message is handled, and returns a copy so the next query can't
	 * change an earlier result.
	 */
	private List<Integer> query() {
		messages.clear();
		new AutobootGetAction(app, handler).doBackground();
		shadowOf(Looper.getMainLooper()).idle();
		return new ArrayList<Integer>(messages);
	}

	/** The first query scans; later ones replay the cache until a package change or the user's own change. */
	@Test
	public void cacheIsReplayedUntilPackagesChange() throws Exception {
		// A first scan gives 5, then a 3 for each of the two packages here, then 6. After the
		// removal below, one package is left and only one 3 appears.
		assertEquals("[5, 3, 3, 6]", query().toString());
		AutoBootNewBean scanned = AutobootGetAction.getData();
		assertEquals(2, scanned.enabledList.size());

		// A second query posts only 6 and returns the very same bean, so nothing was rescanned.
		assertEquals("[6]", query().toString());
		assertSame(scanned, AutobootGetAction.getData());

		// With changeBySelf set, the cached bean is still replayed unchanged.
		AutobootGetAction.changeBySelf = true;
		assertEquals("[6]", query().toString());
		assertSame(scanned, AutobootGetAction.getData());

		// The package is removed from the shadow PackageManager and the removal is broadcast.
		// Idling delivers that broadcast, so the next query scans again and finds only
		// org.demo.alarm.
		shadowOf(app.getPackageManager()).deletePackage("org.demo.news");
		TestApps.broadcast(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.demo.news")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[5, 3, 6]", query().toString());
		assertNotSame(scanned, AutobootGetAction.getData());
		assertEquals("org.demo.alarm", AutobootGetAction.getData().enabledList.get(0).getPackageName());
	}
}
