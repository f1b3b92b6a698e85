/*
 * Does its work on a new thread each time it is started. It reads the forbidden-app records,
 * parses each package again and collects every receiver that is currently enabled. It disables
 * them in one shell call, or with one pm call each if that call fails, force-stops the affected
 * packages, and then stops itself with this start's id.
 */
package com.mo8.autoboot.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.DbException;
import com.mo8.andashi.rest.entites.DisabledAutoBoot;
import com.mo8.andashi.utils.DbHelper;
import com.mo8.andashi.utils.ShellUtils;
import com.mo8.autoboot.db.AutobootComponentInfo;
import com.mo8.autoboot.db.AutobootPackageInfo;
import com.mo8.autoboot.utils.AppUtils;
import com.mo8.autoboot.utils.action.AutobootUtils;

import java.util.List;

/**
 * 由DisableReceiver定时启动：把已禁止自启的应用里又被启用的自启receiver重新禁用，然后停止
 */
public class DisableService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// The work leaves the main thread because it reads the database and runs shell commands.
		// stopSelf(startId) does not stop the service if a later start has arrived.
		new Thread() {
			@Override
			public void run() {
				disablePackages();
				stopSelf(startId);
			}
		}.start();
		// If the process is killed, the system does not restart the service for this start.
		return START_NOT_STICKY;
	}

	private void disablePackages() {
		if (!ShellUtils.hasRooted()) {
			return;
		}
		List<DisabledAutoBoot> disabledList = null;
		try {
			disabledList = DbHelper.getDbUtils(this).findAll(DisabledAutoBoot.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A failed read leaves the list null and ends the run without changes.
		if (disabledList == null) {
			return;
		}
		AutobootUtils autobootUtils = AutobootUtils.getAutobootUtils(this);
		StringBuffer disablePkgs = new StringBuffer();
		String packageNames = "";
		for (DisabledAutoBoot disabled : disabledList) {
			if (disabled.getPkgInfo() == null) {
				continue;
			}
			AutobootPackageInfo packageInfo = autobootUtils.parsePackage(disabled.getPkgInfo().getPkgName());
			if (packageInfo == null) {
				continue;
			}
			boolean enabled = false;
			for (AutobootComponentInfo componentInfo : packageInfo.getComponentInfos()) {
				if (componentInfo.isCurrentlyEnabled()) {
					// Escapes $ in inner-class receiver names so the shell does not expand it; the
					// names are separated by spaces.
					disablePkgs.append(componentInfo.getComponentName().replace("$", "\\$") + " ");
					enabled = true;
				}
			}
			// Only packages that have at least one enabled receiver are force-stopped.
			if (enabled) {
				packageNames += packageInfo.getPackageName() + " ";
			}
		}
		if (disablePkgs.length() == 0) {
			return;
		}
		// When the combined command fails, each component is disabled on its own, and those
		// results are not checked.
		if (!ShellUtils.runCmdWithoutResult("andashi_service disable " + disablePkgs.toString())) {
			for (String name : disablePkgs.toString().split(" ")) {
				ShellUtils.runCmdWithoutResult("pm disable " + name);
			}
		}
		AppUtils.forceStopPackage(packageNames);
	}
}
