package com.mo8.andashi.utils.action;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Runs its actions one at a time, in the order they were added, on a worker thread of its own. Create
 * it on the main thread.
 */
public class DelayActionHandler {

	protected final Collection<DelayAction> backgroundQueue = new CopyOnWriteArrayList<DelayAction>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Thread worker;

	public void addDelayAction(DelayAction action) {
		action.backgroundQueue = backgroundQueue;
		backgroundQueue.add(action);
		synchronized (this) {
			if (worker == null) {
				worker = new Thread(new Runnable() {
					@Override
					public void run() {
						work();
					}
				}, "DelayActionHandler");
				worker.setDaemon(true);
				worker.start();
			}
		}
	}

	/**
	 * The actions not yet done, the running one included.
	 */
	public int actionCount() {
		return backgroundQueue.size();
	}

	/**
	 * Drops the actions that have not started; a running one still finishes. The handler can be used
	 * again.
	 */
	public void stop() {
		backgroundQueue.clear();
	}

	private void work() {
		while (true) {
			final DelayAction action;
			synchronized (this) {
				Iterator<DelayAction> it = backgroundQueue.iterator();
				if (!it.hasNext()) {
					worker = null;
					return;
				}
				action = it.next();
			}
			try {
				Thread.sleep(action.getDelayTime());
			} catch (InterruptedException e) {
			}
			// A batch-mate or stop() may have taken it out meanwhile.
			if (!backgroundQueue.contains(action)) {
				continue;
			}
			final CountDownLatch preActionDone = new CountDownLatch(1);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						action.preAction();
					} finally {
						preActionDone.countDown();
					}
				}
			});
			try {
				preActionDone.await();
			} catch (InterruptedException e) {
			}
			try {
				action.doBackground();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			if (action.autoPoll()) {
				backgroundQueue.remove(action);
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					action.doAction();
				}
			});
		}
	}
}
