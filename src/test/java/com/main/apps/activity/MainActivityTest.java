/*
 * Builds MainActivity from a launcher intent, checks that it finishes, and then reads the intents
 * it started, newest first. The first intent read must target TableDialog. The second must target
 * MarketActivity, and the test builds a MarketActivity from that same intent to check the label of
 * its clear entry.
 */
package com.main.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.dalrarel.apps.R;
import com.main.apps.dialog.TableDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** H1: the launcher starts MainActivity, which opens the home screen (and the guide on a first run) and finishes. */
	@Test
	public void launcherStartRoutesToHomeScreen() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, MainActivity.class);
		// setup() drives create, start and resume in one call. The activity finishing is the
		// outcome asserted right after.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
		assertTrue(main.get().isFinishing());

		// The most recently started comes first.
		assertEquals(TableDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The second pop returns the intent started before TableDialog. The test therefore depends
		// on TableDialog being started last.
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(MarketActivity.class.getName(), home.getComponent().getClassName());

		// Building the home screen from the exact intent MainActivity produced checks that its
		// extras lead to a working screen.
		MarketActivity market = Robolectric.buildActivity(MarketActivity.class, home).setup().get();
		assertEquals("垃圾清理", ((Button) market.findViewById(R.id.entry_clear)).getText().toString());
	}
}
