package com.mo8.autoboot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Test support for the autostart manager. Installs test apps whose manifests declare receivers: the manifest is compiled with aapt into a
 * small APK, and the package is installed in Robolectric's PackageManager with that APK as its
 * source, so the code reads the manifest as it would on a phone.
 */
public class TestApps {
	public static final String BOOT = "android.intent.action.BOOT_COMPLETED";
	public static final String NET = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final String PRESENT = "android.intent.action.USER_PRESENT";

	private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

	/** A receiver element listening to the given actions. */
	public static String receiver(String name, String... actions) {
		StringBuilder xml = new StringBuilder("<receiver android:name=\"").append(name).append("\"><intent-filter>");
		for (String action : actions) {
			xml.append("<action android:name=\"").append(action).append("\" />");
		}
		return xml.append("</intent-filter></receiver>").toString();
	}

	/** Installs package pkg whose application element holds the given components. */
	public static void install(Context context, String pkg, String label, String... components) throws Exception {
		StringBuilder xml = new StringBuilder("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"")
				.append(pkg).append("\"><application android:label=\"").append(label).append("\">");
		for (String component : components) {
			xml.append(component);
		}
		xml.append("</application></manifest>");
		File dir = Files.createTempDirectory("testapp").toFile();
		File manifest = new File(dir, "AndroidManifest.xml");
		FileOutputStream out = new FileOutputStream(manifest);
		out.write(xml.toString().getBytes("UTF-8"));
		out.close();
		File apk = new File(dir, pkg + ".apk");
		Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I", FRAMEWORK, "-F", apk.getPath())
				.redirectErrorStream(true).start();
		if (p.waitFor() != 0) {
			throw new IllegalStateException(new String(p.getInputStream().readAllBytes()));
		}
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/**
	 * The area keeps its scan cache, parser, database and package list in static fields, which outlive
	 * one test's application: each test starts from a new user's state.
	 */
	public static void reset() throws Exception {
		setStatic(com.mo8.autoboot.utils.action.AutobootUtils.class, "instance", null);
		setStatic(com.mo8.autoboot.utils.action.AutobootGetAction.class, "data", null);
		setStatic(com.mo8.autoboot.utils.action.AutobootGetAction.class, "dirty", true);
		com.mo8.autoboot.utils.action.AutobootGetAction.changeBySelf = false;
		setStatic(com.mo8.andashi.utils.DbHelper.class, "instance", null);
		setStatic(com.mo8.andashi.utils.DbHelper.class, "inited", false);
		com.mo8.andashi.utils.AppUtils.PackageInfoListDirty = true;
		setStatic(com.mo8.andashi.utils.ShellUtils.class, "_hasRooted", -1);
		earlierWorkers = workers();
	}

	private static Set<Thread> earlierWorkers = new HashSet<Thread>();

	private static Set<Thread> workers() {
		Set<Thread> workers = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if ("DelayActionHandler".equals(thread.getName())) {
				workers.add(thread);
			}
		}
		return workers;
	}

	/**
	 * Lets the actions the test queued (scans, forbid, allow) finish, so none of them writes the static
	 * cache after the next test has reset it.
	 */
	public static void finishWork() throws Exception {
		waitUntil(() -> {
			Set<Thread> workers = workers();
			workers.removeAll(earlierWorkers);
			return workers.isEmpty();
		});
	}

	/** The phone without root: su refuses (ShellUtils has checked and found no root). */
	public static void withoutRoot() throws Exception {
		setStatic(com.mo8.andashi.utils.ShellUtils.class, "_hasRooted", 0);
	}

	/** What the stubs/bin commands (pm, andashi_service) were asked, one line each. */
	public static String shellLog() throws Exception {
		File log = shellLogFile();
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
	}

	public static void clearShellLog() {
		shellLogFile().delete();
	}

	private static File shellLogFile() {
		String dir = System.getenv("STUBS_BIN_LOG_DIR");
		if (dir == null) {
			dir = System.getenv("TMPDIR") != null ? System.getenv("TMPDIR") : "/tmp";
		}
		return new File(dir, "stubs-bin.log");
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Delivers a broadcast as the system does to the app's manifest receivers that match it (Robolectric's
	 * sendBroadcast does not reach them for these intents).
	 */
	public static void broadcast(Context context, Intent intent) {
		List<BroadcastReceiver> receivers = shadowOf((Application) context.getApplicationContext()).getReceiversForIntent(intent);
		if (receivers.isEmpty()) {
			throw new AssertionError("no receiver declared for " + intent);
		}
		for (BroadcastReceiver receiver : receivers) {
			receiver.onReceive(context, intent);
		}
	}

	/** Runs the main looper (advancing its clock) until the condition holds, for at most 30 s. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 30000000000L;
		while (!condition.call()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}
}
