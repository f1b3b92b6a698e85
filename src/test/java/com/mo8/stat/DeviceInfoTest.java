package com.mo8.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	/** X1: initDeviceInfo fills the device figures, the IMEIs of both SIM slots among them. */
	@Test
	public void initDeviceInfoFillsTheFigures() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setPhoneCount(2);
		tm.setImei(0, "860000000000001");
		tm.setImei(1, "860000000000002");

		DeviceInfo.initDeviceInfo(app);

		assertEquals(Arrays.asList("860000000000001", "860000000000002"), DeviceInfo.imeiList);
		assertEquals("com.dalrarel.apps", DeviceInfo.packageName);
		assertTrue(DeviceInfo.resolution, DeviceInfo.resolution.matches("\\d+x\\d+"));
	}
}
