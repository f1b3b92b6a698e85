/*
 * Starts DisableService when a broadcast with the com.mo8.autoboot.action_disable_packages action
 * arrives; broadcasts with any other action are ignored.
 */
package com.mo8.autoboot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mo8.autoboot.service.DisableService;

public class DisableReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.mo8.autoboot.action_disable_packages".equals(intent.getAction())) {
			context.startService(new Intent(context, DisableService.class));
		}
	}
}
