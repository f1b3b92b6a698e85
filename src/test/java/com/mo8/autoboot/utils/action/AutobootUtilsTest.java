/*
 * Checks how AutobootUtils.parsePackage reads a package's manifest into an AutobootPackageInfo:
 * which receivers count, which flags are set, and each component's enabled state. A last case
 * checks key removal in SharedPrefreUtils. Each case resets TestApps, installs fake packages and
 * then parses them by package name.
 */
package com.mo8.autoboot.utils.action;

import static com.mo8.autoboot.TestApps.BOOT;
import static com.mo8.autoboot.TestApps.NET;
import static com.mo8.autoboot.TestApps.receiver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.mo8.autoboot.TestApps;
import com.mo8.autoboot.db.AutobootComponentInfo;
import com.mo8.autoboot.db.AutobootPackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutobootUtilsTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestApps.reset();
	}

	/** Only receivers with a watched action count; boot marks 开机启动, the other watched actions 后台启动. */
	@Test
	public void receiversWithWatchedActionsCountAsAutoStart() throws Exception {
		// Of the two receivers only .Boot watches a watched action. The result keeps its short
		// dotted form, package/.Boot.
		TestApps.install(app, "org.demo.boot", "Boot", receiver(".Boot", BOOT), receiver("Own", "org.demo.boot.OWN"));
		// The receiver class lies outside the package, so its name stays fully qualified in the
		// result.
		TestApps.install(app, "org.demo.net", "Net", receiver("org.other.Net", NET));
		// Neither candidate qualifies: the receiver has only its own action, and the BOOT action
		// sits on an activity. The test expects null here rather than an info with no components.
		TestApps.install(app, "org.demo.quiet", "Quiet", receiver(".Own", "org.demo.quiet.OWN"),
				"<activity android:name=\".Main\"><intent-filter><action android:name=\"" + BOOT + "\" /></intent-filter></activity>");
		// NET is among this receiver's actions, yet null is expected, so a receiver that also
		// carries the widget-update action is not counted.
		TestApps.install(app, "org.demo.widget", "Widget", receiver(".Widget", "android.appwidget.action.APPWIDGET_UPDATE", NET));
		AutobootUtils utils = AutobootUtils.getAutobootUtils(app);

		AutobootPackageInfo boot = utils.parsePackage("org.demo.boot");
		assertEquals("Boot", boot.getLabel());
		assertEquals("[org.demo.boot/.Boot]", names(boot).toString());
		// A BOOT receiver sets isHasKJup and leaves isHasHTup false; the NET package below gives
		// the reverse.
		assertTrue(boot.isHasKJup());
		assertFalse(boot.isHasHTup());

		AutobootPackageInfo net = utils.parsePackage("org.demo.net");
		assertEquals("[org.demo.net/org.other.Net]", names(net).toString());
		assertFalse(net.isHasKJup());
		assertTrue(net.isHasHTup());

		// An own action, or a boot action on an activity, is not auto-start; nor is a widget provider.
		assertNull(utils.parsePackage("org.demo.quiet"));
		assertNull(utils.parsePackage("org.demo.widget"));
	}

	/** A receiver is currently enabled by its PackageManager state, or by its manifest while that state is the default. */
	@Test
	public void enabledStateComesFromPackageManagerThenManifest() throws Exception {
		// .On and .Off are enabled by default in the manifest, while .Shipped is declared disabled
		// there.
		TestApps.install(app, "org.demo.state", "State", receiver(".On", BOOT), receiver(".Off", BOOT),
				"<receiver android:name=\".Shipped\" android:enabled=\"false\"><intent-filter><action android:name=\"" + BOOT
						+ "\" /></intent-filter></receiver>");
		// Only .Off gets an explicit DISABLED setting. That setting outranks its manifest, while
		// .On and .Shipped keep the default state, so their manifest decides: true and false.
		app.getPackageManager().setComponentEnabledSetting(new ComponentName("org.demo.state", "org.demo.state.Off"),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		List<String> enabled = new ArrayList<String>();
		for (AutobootComponentInfo info : AutobootUtils.getAutobootUtils(app).parsePackage("org.demo.state").getComponentInfos()) {
			enabled.add(info.getComponentName() + "=" + info.isCurrentlyEnabled());
		}
		// The expected list is in declaration order, so the order of getComponentInfos is checked
		// as well.
		assertEquals("[org.demo.state/.On=true, org.demo.state/.Off=false, org.demo.state/.Shipped=false]", enabled.toString());
	}

	/** Keys are case-insensitive: removing the key as it was set removes the stored entry. */
	@Test
	public void removingAMixedCaseKeyRemovesItsEntry() {
		com.mo8.autoboot.utils.SharedPrefreUtils.putString(app, "andashiDl", "http://example.org/a.apk");
		com.mo8.autoboot.utils.SharedPrefreUtils.remove(app, "andashiDl");
		// After removal getString gives an empty string rather than null, which is what this
		// assertion relies on.
		assertEquals("", com.mo8.autoboot.utils.SharedPrefreUtils.getString(app, "andashiDl"));
	}

	/**
	 * Keeps the order of getComponentInfos, so comparing the joined string also checks that order.
	 */
	private static List<String> names(AutobootPackageInfo info) {
		List<String> names = new ArrayList<String>();
		for (AutobootComponentInfo component : info.getComponentInfos()) {
			names.add(component.getComponentName());
		}
		return names;
	}
}
