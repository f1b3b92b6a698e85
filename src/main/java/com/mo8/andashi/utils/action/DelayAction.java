package com.mo8.andashi.utils.action;

import java.util.Collection;

/**
 * A piece of work for a DelayActionHandler. After getDelayTime() ms it runs preAction() on the main
 * thread, doBackground() on the handler's worker thread, then doAction() on the main thread.
 */
public abstract class DelayAction {

	/**
	 * The owning handler's queue: this action until it is done, and the actions waiting after it.
	 * Set by DelayActionHandler.addDelayAction.
	 */
	protected Collection<DelayAction> backgroundQueue;

	/**
	 * Milliseconds to wait before the action runs.
	 */
	public int getDelayTime() {
		return 0;
	}

	/**
	 * true: the handler takes the action out of backgroundQueue after doBackground. An action that
	 * returns false takes itself out (with the batch-mates it handled).
	 */
	public boolean autoPoll() {
		return true;
	}

	/**
	 * Main thread, before doBackground; the action still counts in backgroundQueue.
	 */
	public void preAction() {
	}

	/**
	 * The handler's worker thread.
	 */
	public abstract void doBackground();

	/**
	 * Main thread, after doBackground; the action no longer counts in backgroundQueue.
	 */
	public abstract void doAction();
}
