package com.main.apps.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Set-up shared by the antivirus tests: installed apps, the bound scan service, the engine's worker. */
public final class AvlTesting {

	public static void installApp(String pkgName, String label, String sourceDir) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkgName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkgName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = sourceDir;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Robolectric does not run services by itself: bindService hands out this AVLScanService's binder. */
	public static void bindScanService() {
		Application app = RuntimeEnvironment.getApplication();
		AVLScanService service = Robolectric.setupService(AVLScanService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AVLScanService.class),
				service.onBind(null));
	}

	/** Runs the main looper until the condition holds (the engine scans on its own thread). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The looper of the engine's worker thread. */
	public static Looper engineLooper() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread().getName().equals("AVLEngine")) {
				return looper;
			}
		}
		throw new AssertionError("no engine worker");
	}
}
