package com.mo8.autoboot.utils;

import java.util.Collection;

/**
 * The autostart manager's actions: com.mo8.andashi.utils.action.DelayAction, with the queue typed
 * for this package's actions.
 */
public abstract class DelayAction extends com.mo8.andashi.utils.action.DelayAction {

	/**
	 * The owning handler's queue (the same collection as the inherited one). Set by
	 * DelayActionHandler.addDelayAction.
	 */
	protected Collection<DelayAction> backgroundQueue;
}
