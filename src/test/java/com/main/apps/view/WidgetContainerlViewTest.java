/*
 * Drives a WidgetContainerlView that holds a WidgetScrollView, using Robolectric, and checks its
 * open state through getScrollY and isOpened. The first test opens and closes it with openPage and
 * closePage. It then does the same with simulated drags, each made of one DOWN, three MOVEs and
 * one UP. The second test pulls down and then moves back above the starting point without lifting
 * the finger. After each step that may animate, the test runs the main looper with settle before
 * it asserts.
 */
package com.main.apps.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WidgetContainerlViewTest {

	@Test
	public void opensAndClosesOnAPullAndOnOpenPageClosePage() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		WidgetContainerlView container = new WidgetContainerlView(activity);
		WidgetScrollView scrollView = new WidgetScrollView(activity);
		TextView content = new TextView(activity);
		content.setText("小部件");
		scrollView.addView(content);
		container.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		container.setContentView(scrollView);
		// The test expects an open container to sit at getScrollY == -300, the negative of this
		// height.
		container.setContentHeight(300);
		activity.setContentView(container);

		container.openPage();
		// The open may be animated, so the looper clock is advanced before the scroll position is
		// read.
		settle();
		assertEquals(-300, container.getScrollY());
		assertTrue(container.isOpened());
		container.closePage();
		settle();
		assertEquals(0, container.getScrollY());
		assertFalse(container.isOpened());

		// A downward pull opens it, an upward one closes it again.
		drag(container, 100, 400);
		assertEquals(-300, container.getScrollY());
		// The reverse drag, from 400 up to 100, is expected to bring the scroll back to 0.
		drag(container, 400, 100);
		assertEquals(0, container.getScrollY());
	}

	/** A pull down that goes back above where it began leaves the container closed, as the finger is. */
	@Test
	public void pullBackAboveTheStartClosesWithTheFinger() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		WidgetContainerlView container = new WidgetContainerlView(activity);
		WidgetScrollView scrollView = new WidgetScrollView(activity);
		scrollView.addView(new TextView(activity));
		container.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		container.setContentView(scrollView);
		activity.setContentView(container);
		settle();
		long down = SystemClock.uptimeMillis();
		// The finger goes down at 100, moves down to 150 and 300, then goes back to 90, which is
		// 10 above the start. No ACTION_UP is sent, so the state is checked while the finger is
		// still down.
		float[] ys = { 100, 150, 300, 90 };
		container.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			container.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		assertFalse(container.isOpened());
	}

	/**
	 * Moves are spread evenly. From 100 to 400 the step is 100, so the MOVEs land at 200, 300 and
	 * 400, 10 ms apart. The UP comes at 40 ms, then the looper settles.
	 */
	private void drag(WidgetContainerlView view, float fromY, float toY) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		float step = (toY - fromY) / 3;
		for (int i = 1; i <= 3; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, 50, fromY + step * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 50, toY, 0));
		settle();
	}

	private void settle() {
		// Advances the paused main looper's clock by 500 ms and runs every message that falls due
		// in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
