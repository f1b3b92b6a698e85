package com.mo8.autoboot.utils;

import java.util.Collection;

/**
 * com.mo8.andashi.utils.action.DelayActionHandler for the autostart manager's actions.
 */
public class DelayActionHandler extends com.mo8.andashi.utils.action.DelayActionHandler {

	/**
	 * Only this package's actions are added here, so the queue holds nothing else.
	 */
	@SuppressWarnings("unchecked")
	public void addDelayAction(DelayAction action) {
		action.backgroundQueue = (Collection<DelayAction>) (Collection<?>) backgroundQueue;
		super.addDelayAction(action);
	}
}
