package com.main.apps.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Runs MainActivity as the system does: a finish() in onCreate skips the rest of its start. */
class Launcher {

	/** The screens the launch started, the latest first. */
	static List<Intent> launch(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create();
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume();
		}
		assertTrue(controller.get().isFinishing());
		List<Intent> started = new ArrayList<Intent>();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			started.add(next);
		}
		return started;
	}
}
