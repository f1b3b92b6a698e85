/*
 * Checks that a message given to UMengPushIntentService is forwarded to CommonService with action
 * "i" and, once CommonServiceRunner runs that intent on this thread, shows as a notification.
 * AppState is reset before and after so the test sees no state left by others.
 */
package com.main.apps.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.main.apps.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UMengPushIntentServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void resetState() {
		AppState.reset();
	}

	@After
	public void dropState() {
		AppState.reset();
	}

	/** P3: an Umeng message goes to CommonService "i" and shows as a notification, as a Huawei one does. */
	@Test
	public void umengMessageIsShown() {
		UMengPushIntentService service = Robolectric.buildService(UMengPushIntentService.class).create().get();
		// The message text sits under the body extra; the service passes itself as the context.
		service.onMessage(service, new Intent().putExtra("body", "新主题上线了"));
		Intent forward = shadowOf(app).getNextStartedService();
		assertEquals("i", forward.getStringExtra("action"));
		CommonServiceRunner.run(forward);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> texts = new ArrayList<String>();
		// Every posted notification's text is collected, so the check passes wherever this one
		// sits among them.
		for (Notification posted : shadowOf(nm).getAllNotifications()) {
			texts.add(String.valueOf(shadowOf(posted).getContentText()));
		}
		assertTrue(texts.contains("新主题上线了"));
	}
}
