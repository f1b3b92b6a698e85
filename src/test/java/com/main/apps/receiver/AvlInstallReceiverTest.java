package com.main.apps.receiver;

import static com.main.apps.service.AvlTesting.bindScanService;
import static com.main.apps.service.AvlTesting.installApp;
import static com.main.apps.service.AvlTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.avl.avllibrary.R;
import com.main.apps.activity.AvlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AvlInstallReceiverTest {

	@Test
	public void installingARiskyAppBringsUpTheInstallView() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		installApp("com.example.fakebank", "手机银行", null);
		bindScanService();
		// As the system delivers it to the receivers the manifest declares (Robolectric's own delivery
		// drops their data scheme, so a package broadcast would reach none).
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fakebank"));
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, added);
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AvlActivity.class.getName(), started.getComponent().getClassName());

		AvlActivity activity = Robolectric.buildActivity(AvlActivity.class, started).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("手机银行", ((TextView) dialog.findViewById(R.id.avl_install_app)).getText().toString());
		assertEquals("病毒名称：Trojan/Android.FakeBank.b",
				((TextView) dialog.findViewById(R.id.avl_install_virus)).getText().toString());
		assertEquals("扫描已取消", ((TextView) activity.findViewById(com.dalrarel.apps.R.id.scaning_app)).getText().toString());

		dialog.findViewById(R.id.avl_install_uninstall).performClick();
		assertFalse(dialog.isShowing());
		Intent uninstall = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.fakebank", uninstall.getDataString());
	}
}
