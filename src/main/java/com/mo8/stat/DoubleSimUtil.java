package com.mo8.stat;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The device ids (IMEI / MEID) of every SIM slot.
 */
public class DoubleSimUtil {

	/**
	 * The ids of all slots, comma separated, each once; "" when none can be read.
	 */
	@SuppressWarnings("deprecation")
	public static String getImei(Context context, TelephonyManager tm) {
		StringBuilder imei = new StringBuilder();
		try {
			int slots = Build.VERSION.SDK_INT >= 23 ? tm.getPhoneCount() : 1;
			for (int slot = 0; slot < slots; slot++) {
				String id;
				if (Build.VERSION.SDK_INT >= 26) {
					id = tm.getImei(slot);
				} else if (Build.VERSION.SDK_INT >= 23) {
					id = tm.getDeviceId(slot);
				} else {
					id = tm.getDeviceId();
				}
				if (id != null && id.length() > 0 && imei.indexOf(id) < 0) {
					if (imei.length() > 0) {
						imei.append(',');
					}
					imei.append(id);
				}
			}
		} catch (SecurityException e) {
			// Android 10 and later keep the ids from ordinary apps.
		}
		return imei.toString();
	}
}
