/*
 * Runs the home screen against a local MarketServer that serves files from stubs/server/data, and
 * checks the Book page. Its tabs come from the server, and a tab click loads that tab's page into
 * a WebView inside a child fragment. Back then steps through that WebView's history. The server's
 * base URL is written into the SettingInfo singleton before the screen is built, and AppState is
 * reset on both sides of the test.
 */
package com.main.apps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.main.apps.AppState;
import com.dalrarel.apps.R;
import com.main.apps.activity.MarketActivity;
import com.main.apps.entity.SettingInfo;
import com.main.apps.net.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BookFragmentTest {
	private MarketServer server;

	@Before
	public void startServer() throws Exception {
		AppState.reset();
		// Must start, and its URL be set, before the screen is built, so the screen's requests
		// reach this server.
		server = MarketServer.start(new File("stubs/server/data"), 0);
		SettingInfo.getInstance().serverUrl = server.getBaseUrl();
	}

	@After
	public void stopServer() {
		AppState.reset();
		server.stop();
	}

	/** W1: the Book page shows the server's books as tabs of pages; back goes back through a page's history. */
	@Test
	public void booksBecomeTabsAndBackWalksThePageHistory() throws Exception {
		MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
		ViewPager pages = (ViewPager) market.findViewById(R.id.market_pager);
		// The Book page is the last page of the pager.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		assertEquals("书城", pages.getAdapter().getPageTitle(pages.getCurrentItem()));
		// Lets the pager create and attach the selected page's fragment.
		shadowOf(Looper.getMainLooper()).idle();
		BookFragment book = null;
		// The fragment manager can hold other pages' fragments, so the BookFragment is picked out
		// by type.
		for (Fragment fragment : market.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof BookFragment) {
				book = (BookFragment) fragment;
			}
		}
		final LinearLayout tabs = (LinearLayout) book.getView().findViewById(R.id.layout_tab);
		// Tabs arrive asynchronously. The loop sleeps 10 ms and idles the main looper, up to 2000
		// rounds (about 20 s), until three tabs exist.
		for (int i = 0; i < 2000 && tabs.getChildCount() < 3; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, tabs.getChildCount());
		assertEquals("小说", ((Button) tabs.getChildAt(0)).getText().toString());
		assertEquals("漫画", ((Button) tabs.getChildAt(1)).getText().toString());
		assertEquals("杂志", ((Button) tabs.getChildAt(2)).getText().toString());

		// A click must both select the tab and load its page; idling runs the posted work.
		tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabs.getChildAt(1).isSelected());
		// The child fragment for tab 1 is found by the tag FragmentPagerAdapter gives it:
		// android:switcher:<pager id>:<position>.
		WebView page = (WebView) ((ViewGroup) book.getChildFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.viewpager + ":1").getView()).getChildAt(0);
		assertEquals(server.getBaseUrl() + "/book/comic.htm", shadowOf(page).getLastLoadedUrl());

		// A link in the page stays in it; back returns to the page before, then leaves it to the screen.
		// (The shadow WebView keeps the history the engine would: each page shown is pushed.)
		shadowOf(page).pushEntryToHistory(page.getOriginalUrl());
		// Called as the engine would call it for a link tap. The URL must load in the same
		// WebView.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.getBaseUrl() + "/book/comic-2.htm");
		assertEquals(server.getBaseUrl() + "/book/comic-2.htm", page.getOriginalUrl());
		shadowOf(page).pushEntryToHistory(page.getOriginalUrl());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back on the activity reaches the Book page, which goes back one history entry and
		// consumes the key.
		assertTrue(market.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(server.getBaseUrl() + "/book/comic.htm", page.getOriginalUrl());
		// Asked directly, the fragment now returns false because the page is at the start of its
		// history.
		assertFalse(book.onKeyDown(KeyEvent.KEYCODE_BACK, back));
	}
}
