package com.mo8.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	/** The figures are filled once a process; each case starts before that. */
	@Before
	public void notFilledYet() throws Exception {
		Field inited = DeviceInfo.class.getDeclaredField("isInited");
		inited.setAccessible(true);
		inited.set(null, false);
		Field imei = DeviceInfo.class.getDeclaredField("imei");
		imei.setAccessible(true);
		imei.set(null, "");
		DeviceInfo.imeiList.clear();
	}

	/** X1: without the phone-state right the SIM ids are refused, and the figures after them are still filled. */
	@Test
	public void initDeviceInfoWithoutThePhoneStateRight() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);

		DeviceInfo.initDeviceInfo(app);

		assertTrue(DeviceInfo.imeiList.isEmpty());
		assertEquals("com.dalrarel.apps", DeviceInfo.packageName);
	}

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
