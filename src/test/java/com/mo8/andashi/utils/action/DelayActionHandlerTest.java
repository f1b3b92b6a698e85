/*
 * Checks how DelayActionHandler runs queued DelayActions, and on which thread. Recording appends
 * each of its three steps to the shared log, tagged with the thread and the size of
 * backgroundQueue at that moment. The tests pump the main looper with runMainLooperUntil while a
 * worker thread runs doBackground, then compare the whole log in order. The second test also uses
 * the autostart package's handler, with actions that drain their own queue. It then checks that
 * stop drops waiting actions and that the handler accepts new ones afterward.
 */
package com.mo8.andashi.utils.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DelayActionHandlerTest {

	/**
	 * Written from both the main thread (pre and do entries) and the worker (bg entries). Each
	 * test compares the complete sequence.
	 */
	private final List<String> log = new ArrayList<String>();

	private static String thread() {
		// A worker thread has no looper, so Looper.myLooper() returns null there and does not
		// equal the main looper.
		return Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker";
	}

	/** Records each step with the thread it ran on and the queue size it saw. */
	private class Recording extends DelayAction {
		final String name;
		final CountDownLatch release = new CountDownLatch(1);
		/**
		 * When set, doBackground blocks on release until the test counts it down. This keeps the
		 * action running on the worker.
		 */
		boolean waitForRelease;

		Recording(String name) {
			this.name = name;
		}

		@Override
		public void preAction() {
			log.add("pre " + name + " " + thread() + " " + backgroundQueue.size());
		}

		@Override
		public void doBackground() {
			log.add("bg " + name + " " + thread());
			if (waitForRelease) {
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			}
		}

		@Override
		public void doAction() {
			log.add("do " + name + " " + thread() + " " + backgroundQueue.size());
		}
	}

	/**
	 * Runs up to 500 rounds of idle plus a 5 ms sleep, about 2.5 s, so the worker can progress
	 * between rounds. It never fails on its own: the assertion that follows reports a timeout. The
	 * final 50 ms wait and idle let a doAction posted late still run.
	 */
	private void runMainLooperUntil(int logSize) throws InterruptedException {
		for (int i = 0; i < 500 && log.size() < logSize; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void actionsRunOneAtATimeInOrderAndLeaveTheQueueBeforeDoAction() throws Exception {
		DelayActionHandler handler = new DelayActionHandler();
		handler.addDelayAction(new Recording("A"));
		handler.addDelayAction(new Recording("B"));
		handler.addDelayAction(new Recording("C"));
		assertEquals(3, handler.actionCount());

		// Nine entries, three steps for each of the three actions.
		runMainLooperUntil(9);

		// Each preAction still counts its own action in the queue (3), and its doAction no longer
		// does (2). Both run on main, and only doBackground runs on the worker.
		assertEquals(Arrays.asList(
				"pre A main 3", "bg A worker", "do A main 2",
				"pre B main 2", "bg B worker", "do B main 1",
				"pre C main 1", "bg C worker", "do C main 0"), log);
		assertEquals(0, handler.actionCount());
	}

	@Test
	public void batchingActionsDrainTheQueueAndStopDropsWaitingOnes() throws Exception {
		// The autostart manager's pair: an action that handles and removes its queued batch-mates.
		com.mo8.autoboot.utils.DelayActionHandler autoHandler = new com.mo8.autoboot.utils.DelayActionHandler();
		// With autoPoll false, each Batch copies every action still queued and removes them all.
		// The test expects the first Batch to see all three, so "do batch" is logged only once.
		class Batch extends com.mo8.autoboot.utils.DelayAction {
			@Override
			public boolean autoPoll() {
				return false;
			}

			@Override
			public void doBackground() {
				List<com.mo8.autoboot.utils.DelayAction> batch = new ArrayList<com.mo8.autoboot.utils.DelayAction>();
				for (com.mo8.autoboot.utils.DelayAction action : backgroundQueue) {
					batch.add(action);
				}
				log.add("batch " + batch.size());
				backgroundQueue.removeAll(batch);
			}

			@Override
			public void doAction() {
				log.add("do batch");
			}
		}
		autoHandler.addDelayAction(new Batch());
		autoHandler.addDelayAction(new Batch());
		autoHandler.addDelayAction(new Batch());
		runMainLooperUntil(2);
		assertEquals(Arrays.asList("batch 3", "do batch"), log);

		// stop() drops what has not started, the running action finishes; the handler works again.
		log.clear();
		DelayActionHandler handler = new DelayActionHandler();
		Recording a = new Recording("A");
		a.waitForRelease = true;
		handler.addDelayAction(a);
		// Waits for "pre A" and "bg A", so A is blocked on the worker when B is queued and stop is
		// called.
		runMainLooperUntil(2);
		handler.addDelayAction(new Recording("B"));
		handler.stop();
		// B was waiting, not started, so stop is expected to drop it and leave no action counted.
		assertEquals(0, handler.actionCount());
		a.release.countDown();
		handler.addDelayAction(new Recording("C"));
		runMainLooperUntil(6);
		// A finishes after release, B never appears, and C runs through all three steps.
		assertEquals(Arrays.asList("pre A main 1", "bg A worker", "do A main 1",
				"pre C main 1", "bg C worker", "do C main 0"), log);
	}
}
