package com.main.apps.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device administrator, which MainActivity may ask the user to activate.
 */
public class MyDeviceAdminReceiver extends DeviceAdminReceiver {
}
