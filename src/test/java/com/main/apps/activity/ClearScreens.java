package com.main.apps.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalrarel.apps.R;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** Reading the clean and speed-up screens in tests. */
final class ClearScreens {

	private ClearScreens() {
	}

	/** Runs the main looper until the condition holds; the scans run on threads of their own. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * The grouped list as the screen draws it: "group | description | [x]" then "  title | content | [x]"
	 * for each of its rows.
	 */
	static List<String> rows(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			View group = adapter.getGroupView(g, true, null, list);
			rows.add(text(group, R.id.tv_group) + " | " + text(group, R.id.tv_descript) + " | "
					+ checked(group, R.id.check_1));
			int count = adapter.getChildrenCount(g);
			for (int c = 0; c < count; c++) {
				View child = adapter.getChildView(g, c, c == count - 1, null, list);
				rows.add("  " + text(child, R.id.title) + " | " + text(child, R.id.content) + " | "
						+ checked(child, R.id.btn_check));
			}
		}
		return rows;
	}

	/** Taps the check box of the row with this title. */
	static void tapRow(ExpandableListView list, String title) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View child = adapter.getChildView(g, c, false, null, list);
				if (title.equals(text(child, R.id.title))) {
					child.findViewById(R.id.btn_check).performClick();
					return;
				}
			}
		}
		fail("no row " + title);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String checked(View root, int id) {
		return ((CheckBox) root.findViewById(id)).isChecked() ? "[x]" : "[ ]";
	}

	/**
	 * Holds the scan threads at the first line they print (each scan prints what it finds) until the
	 * returned release runs.
	 */
	static Runnable holdScan() {
		final PrintStream console = System.out;
		final CountDownLatch held = new CountDownLatch(1);
		final Thread test = Thread.currentThread();
		System.setOut(new PrintStream(console, true) {
			@Override
			public void println(String line) {
				try {
					if (Thread.currentThread() != test) {
						held.await();
					}
				} catch (InterruptedException e) {
				}
				console.println(line);
			}
		});
		return () -> {
			System.setOut(console);
			held.countDown();
		};
	}
}
