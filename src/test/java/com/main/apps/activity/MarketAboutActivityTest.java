/*
 * Walks the About flow from the home screen. Clicking the About entry starts an intent, which is
 * fed into a new MarketAboutActivity. Each row of that screen's preference list is read and
 * clicked in turn, and each click's intent is built into a WebActivity whose title and loaded
 * asset URL are compared with a table of expected values. AppState is reset before and after every
 * test, so no global state crosses into or out of it.
 */
package com.main.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.main.apps.AppState;
import com.dalrarel.apps.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class MarketAboutActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void resetState() {
		AppState.reset();
	}

	@After
	public void dropState() {
		AppState.reset();
	}

	/** W3: the home screen's About entry opens the About screen, whose three entries open their bundled pages. */
	@Test
	public void aboutEntriesOpenTheBundledPages() throws Exception {
		MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
		market.findViewById(R.id.entry_about).performClick();
		Intent about = shadowOf(app).getNextStartedActivity();
		MarketAboutActivity activity = Robolectric.buildActivity(MarketAboutActivity.class, about).setup().get();
		assertEquals("关于", activity.getSupportActionBar().getTitle().toString());

		// Each row holds a preference key (not read by the test), the expected title, and the
		// asset file name. The order must match the list, because index i serves as both adapter
		// position and click position.
		String[][] entries = { { "pref_relief", "免责声明", "relief.htm" },
				{ "pref_user_service", "用户服务协议", "user_service.htm" },
				{ "pref_user_experience", "用户体验改进计划", "user_experience.htm" } };
		ListView list = activity.getListView();
		for (int i = 0; i < entries.length; i++) {
			String[] entry = entries[i];
			// A null convertView makes the adapter inflate a fresh row, so the title can be read
			// without laying out the list.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(entry[1], ((TextView) row.findViewById(android.R.id.title)).getText().toString());
			// Position and id are both i. The intent this click starts is popped on the next line.
			list.performItemClick(row, i, i);
			Intent page = shadowOf(app).getNextStartedActivity();
			WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
			assertEquals(entry[1], web.getSupportActionBar().getTitle().toString());
			assertEquals("file:///android_asset/" + entry[2], shadowOf(findWebView(web)).getLastLoadedUrl());
			// Reading the asset itself also fails the test if the bundled page stops carrying its
			// own title text.
			assertTrue(read(entry[2]).contains(entry[1]));
		}
	}

	/**
	 * Decodes a whole asset as UTF-8. InputStream.readAllBytes needs Java 9 or later on the test
	 * JVM.
	 */
	private String read(String asset) throws Exception {
		InputStream in = app.getAssets().open(asset);
		String text = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return text;
	}

	private static WebView findWebView(WebActivity activity) {
		// Assumes the first fragment of WebActivity hosts the page and that its root view's first
		// child is the WebView; another layout makes these casts throw.
		ViewGroup page = (ViewGroup) activity.getSupportFragmentManager().getFragments().get(0).getView();
		return (WebView) page.getChildAt(0);
	}
}
