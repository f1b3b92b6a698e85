package com.mo8.appremove;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import com.mo8.andashi.utils.AppUtils;
import com.mo8.andashi.utils.ShellUtils;
import com.mo8.andashi.utils.SharedPrefreUtils;
import com.mo8.andashi.utils.DbHelper;
import com.mo8.appremove.actions.FindSystemAppAction;
import com.dalrarel.uninstall.utils.IconHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the uninstall tests share: a fresh start for the area's process-wide state (Robolectric keeps
 * static fields from test to test), installed system apps, waiting for the worker threads, reading
 * the screen.
 */
public class UninstallTestSupport {

	/** Forgets what an earlier test left in static fields; rooted says whether su works (null: ask su on PATH). */
	public static void freshStart(Boolean rooted) throws Exception {
		setStatic(DbHelper.class, "instance", null);
		setStatic(DbHelper.class, "inited", false);
		setStatic(IconHelper.class, "instance", null);
		setStatic(SharedPrefreUtils.class, "sp", null);
		setStatic(AppUtils.class, "launchers", null);
		setStatic(ShellUtils.class, "_hasRooted", rooted == null ? -1 : rooted ? 1 : 0);
		AppUtils.PackageInfoListDirty = true;
		FindSystemAppAction.coreAppNames = null;
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Installs an enabled system app whose apk is a file of the given size. */
	public static PackageInfo installSystemApp(String pkg, String label, String versionName, int size) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File apk = new File(app.getCacheDir(), pkg + ".apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(new byte[size]);
		out.close();
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionName = versionName;
		pi.versionCode = 1;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		pi.applicationInfo.sourceDir = apk.getPath();
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.enabled = true;
		shadowOf(app.getPackageManager()).installPackage(pi);
		return pi;
	}

	/**
	 * Hands a package broadcast to the receivers the manifest registered for its action (Robolectric
	 * registers manifest receivers without their data scheme, so sendBroadcast would not reach them).
	 */
	public static void sendPackageBroadcast(String action, String pkg) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(action, Uri.parse("package:" + pkg));
		int delivered = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.intentFilter.hasAction(action)) {
				wrapper.broadcastReceiver.onReceive(app, intent);
				delivered++;
			}
		}
		assertTrue("no receiver for " + action, delivered > 0);
	}

	/** Runs the main thread's pending work until the condition holds (the area's work runs on worker threads). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.call());
	}

	/** Lays the view out on a phone-sized screen, so that its lists make their rows. */
	public static void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
	}

	/** The screen's visible texts, in order. */
	public static List<String> screen(Activity activity) {
		View root = activity.getWindow().getDecorView();
		layout(root);
		return texts(root);
	}

	/** The visible texts under the view, in order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** The list row that shows the label. */
	public static View row(AbsListView list, String label) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(label)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + label + " in " + texts(list));
	}

	/** The dialog shown last and still showing. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("no dialog showing", dialog != null && dialog.isShowing());
		return dialog;
	}

	public static List<String> dialogTexts() {
		return texts(dialog().getWindow().getDecorView());
	}
}
