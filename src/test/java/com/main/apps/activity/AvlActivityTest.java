/*
 * Drives the virus-scan screen under Robolectric against five apps installed in setUp, with the
 * scan service bound again before every test. One test follows the home screen's entry into the
 * scan and reads each result row once the status shows the completion text. Another finds the
 * settings row in its separate window and opens the about dialog. The third pauses the engine
 * looper so the scan can be stepped one app at a time, cancelled part-way, then rerun to the end.
 * The rows helper turns the list adapter into a title-to-virus-line map that the scan tests
 * compare against.
 */
package com.main.apps.activity;

import static com.main.apps.service.AvlTesting.bindScanService;
import static com.main.apps.service.AvlTesting.engineLooper;
import static com.main.apps.service.AvlTesting.installApp;
import static com.main.apps.service.AvlTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrarel.apps.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AvlActivityTest {

	@Before
	public void setUp() {
		// Apps are installed with distinct labels. The first test expects the SMS-pay app to be
		// flagged and checks that two others show no virus line.
		installApp("com.example.notes", "记事本", null);
		installApp("com.example.smspay", "话费助手", null);
		installApp("com.example.weather", "天气", null);
		installApp("com.example.music", "音乐", null);
		installApp("com.example.camera", "相机", null);
		bindScanService();
	}

	@Test
	public void fastScanListsEachAppAndFlagsTheRiskyOne() {
		MarketActivity home = Robolectric.setupActivity(MarketActivity.class);
		home.findViewById(R.id.entry_avl).performClick();
		// The click only records the start request, so the test takes that intent from the shadow.
		// The scan screen is then built from it and sees exactly the extras the entry sent.
		Intent started = shadowOf(home).getNextStartedActivity();
		AvlActivity activity = Robolectric.buildActivity(AvlActivity.class, started).setup().get();
		// The scan runs on the engine looper, so the test waits until the status line reads the
		// completion text before reading rows.
		waitUntil(() -> text(activity, R.id.scaning_app).equals("扫描完成"));
		Map<String, String> rows = rows(activity);
		assertEquals("病毒名称：Trojan/Android.SmsPay.a", rows.get("话费助手"));
		assertEquals("", rows.get("记事本"));
		assertEquals("", rows.get("天气"));
		// After completion the cancel button is relabelled as the rescan action; the third test
		// taps that same button to start a second run.
		assertEquals("重新扫描", text(activity, R.id.cancle));
	}

	@Test
	public void aboutShowsEngineAndLibraryVersions() {
		AvlActivity activity = Robolectric.setupActivity(AvlActivity.class);
		activity.findViewById(R.id.id_setting).performClick();
		View setting = null;
		// The settings row is not in the activity's own view tree. The test therefore searches
		// every root view held by the shadow window manager, and the last root containing the row
		// wins.
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		for (View root : windows.getViews()) {
			if (root.findViewById(R.id.layout_setting) != null) {
				setting = root.findViewById(R.id.layout_setting);
			}
		}
		assertEquals("关于杀毒引擎", ((TextView) setting.findViewById(R.id.tv_setting)).getText().toString());
		setting.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message joins the engine version and the library version with a newline, in that
		// order.
		assertEquals("引擎版本：2.0.3.1012\n病毒库版本：20261201.0001", shadowOf(dialog).getMessage().toString());
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void cancelStopsTheScanRescanRunsItAgainWhiteListedAppsSkipped() {
		// Pausing the engine looper queues its tasks so the test can step the scan by hand. The
		// finally block unpauses it, so a failed assertion cannot leave the looper paused.
		Looper engine = engineLooper();
		ShadowLooper worker = shadowOf(engine);
		worker.pause();
		try {
			AvlActivity activity = Robolectric.setupActivity(AvlActivity.class);
			// Main-looper work posted during setup runs first, so the engine queue holds the
			// scan's start before it is stepped.
			shadowOf(Looper.getMainLooper()).idle();
			worker.runOneTask(); // the scan starts
			while (rows(activity).isEmpty()) { // one app a step
				worker.runOneTask();
				shadowOf(Looper.getMainLooper()).idle();
			}
			// The loop stops at the first row, so exactly one row shows and the status still
			// carries the in-progress prefix.
			assertEquals(1, rows(activity).size());
			assertTrue(text(activity, R.id.scaning_app).startsWith("正在扫描："));
			assertEquals("取消扫描", text(activity, R.id.cancle));

			// The cancel lands while engine tasks are still queued. Idling main, then engine, then
			// main again lets the cancel reach the worker and the worker's result reach the
			// screen.
			activity.findViewById(R.id.cancle).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			worker.idle();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("扫描已取消", text(activity, R.id.scaning_app));
			assertEquals("重新扫描", text(activity, R.id.cancle));
			int scanned = rows(activity).size();
			// Fewer than five rows shows that the tasks still queued after cancel did not finish
			// the list.
			assertTrue(scanned < 5);

			// The looper is unpaused before the tap so the rerun proceeds without stepping; the
			// same button now starts a new scan.
			worker.unPause();
			activity.findViewById(R.id.cancle).performClick();
			waitUntil(() -> text(activity, R.id.scaning_app).equals("扫描完成"));
			Map<String, String> rows = rows(activity);
			// All five installed apps appear, and the app's own name is never a row, so the scan
			// leaves the app itself out.
			assertEquals(5, rows.size());
			assertFalse(rows.containsKey(activity.getString(R.string.app_name)));
		} finally {
			worker.unPause();
		}
	}

	static String text(AvlActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The result list as shown: title to the virus line ("" when hidden). */
	static Map<String, String> rows(AvlActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		Map<String, String> rows = new LinkedHashMap<String, String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time, so no reused view
			// can carry over another row's text.
			View row = adapter.getView(i, null, (ViewGroup) list);
			TextView virus = (TextView) row.findViewById(R.id.virusname);
			// Rows are keyed by title in adapter order; a duplicate title would overwrite the
			// earlier entry and shrink the map.
			rows.put(((TextView) row.findViewById(R.id.title)).getText().toString(),
					virus.getVisibility() == View.VISIBLE ? virus.getText().toString() : "");
		}
		return rows;
	}
}
