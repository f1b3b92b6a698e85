/*
 * Drives the home screen's Found tab through Robolectric against a MarketServer that serves the
 * stubs/server/data tree, checking the theme list, the wallpaper type grid with its 更多 popup, a
 * wallpaper's full-size screen and the case where the server is down. setUp must point
 * SettingInfo's serverUrl at the running server before any activity is built, and any test that
 * restarts the server has to reassign it the same way. Loading happens off the main thread, so
 * waitFor and waitForTexts poll their condition for up to ten seconds, sleeping and then idling
 * the main looper between checks. texts, findText and collect read only visible views, and the
 * theme detail test reuses texts and findText.
 */
package com.main.apps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import com.dalrarel.apps.R;
import com.main.apps.App;
import com.main.apps.activity.CommonListActivity;
import com.main.apps.activity.MarketActivity;
import com.main.apps.entity.SettingInfo;
import com.main.apps.net.MarketServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The Found tab on the home screen, with the market server stand-in serving stubs/server/data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class FoundFragmentTest {
	/**
	 * Tests that restart the server reassign this field, so tearDown always stops the instance
	 * that is current.
	 */
	private MarketServer server;
	/**
	 * Set by openHome, and the activity that the text lookups walk.
	 */
	private Activity market;

	@Before
	public void setUp() throws Exception {
		server = MarketServer.start(new File("stubs/server/data"), 0);
		// SettingInfo is a shared singleton that outlives a test, so the new server's base URL is
		// written here before openHome builds the screen.
		SettingInfo.getInstance().serverUrl = server.getBaseUrl();
		// External storage is reported as mounted so that app code which checks the storage state
		// does not take its unmounted path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** F1: the Found tab opens on the theme list and switches to the wallpapers. */
	@Test
	public void showsThemesThenWallpapers() throws Exception {
		openHome();
		waitForTexts(market, "清新绿", "星空蓝", "暖阳橙");

		market.findViewById(R.id.tab_wallpaper).performClick();
		waitForTexts(market, "风景", "动漫", "明星", "萌宠", "更多", "作者：山水", "作者：海边", "作者：草原");
		// 汽车 is a type beyond the grid's cells and should appear only in the 更多 popup, so it must
		// not show on the screen.
		assertFalse(texts(market).contains("汽车"));
	}

	/** F2: "more" offers the other types; a pick swaps into the grid and lists its wallpapers; a type lists its own. */
	@Test
	public void moreSwapsTypeInAndTypesListTheirWallpapers() throws Exception {
		openWallpapers();

		clickType("动漫");
		waitForTexts(market, "作者：动漫一", "作者：动漫二", "作者：动漫三");
		assertFalse(texts(market).contains("作者：山水"));

		clickType("更多");
		// The popup is not part of the activity's decor view, so its content is taken from the
		// application shadow.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The detached popup content has no layout of its own, and texts would find nothing until
		// it is measured and laid out.
		layout(popup);
		assertEquals(list("汽车", "美食", "节日"), texts(popup));
		clickText(popup, "美食");
		// 美食 takes the selected slot (动漫's), which goes into "more"
		waitForTexts(market, "作者：美食一", "作者：美食二");
		// 动漫 was second, so 美食 takes the second cell and the other cells keep their places.
		assertEquals(list("风景", "美食", "明星", "萌宠", "更多"), gridTexts());
		assertFalse(texts(market).contains("作者：动漫一"));

		clickType("更多");
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		layout(popup);
		// 动漫 now fills the popup slot that 美食 left, which shows that the two types swapped places.
		assertEquals(list("汽车", "动漫", "节日"), texts(popup));
	}

	/** F3: a wallpaper opens full size; "set wallpaper" sets it and saves it in the wallpaper folder. */
	@Test
	public void opensWallpaperAndSetsIt() throws Exception {
		openWallpapers();
		// The author text sits two levels below the list row, so its grandparent is the row that
		// performItemClick and getPositionForView need.
		View row = (View) findText(market.getWindow().getDecorView(), "作者：海边").getParent().getParent();
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);

		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CommonListActivity.class.getName(), detail.getComponent().getClassName());
		// Robolectric only records the start, so the detail activity is built by hand from the
		// intent that was captured.
		final Activity screen = Robolectric.buildActivity(CommonListActivity.class, detail).setup().visible().get();
		// The loading view becoming GONE is taken as the sign that the full-size image has been
		// fetched.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.loading).getVisibility() == View.GONE;
			}
		});
		assertNotNull(((ImageView) screen.findViewById(R.id.wallpaperImg)).getDrawable());
		assertTrue(texts(screen).contains("设为壁纸"));

		screen.findViewById(R.id.ll_setwallpaper).performClick();
		// The saved copy is expected under this name in the app's wallpaper cache folder, and only
		// a non-empty file counts.
		final File saved = new File(App.getInstance().getWallpaperCacheDir(), "102.png.jpg");
		final WallpaperManager wallpaperManager = WallpaperManager.getInstance(screen);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Setting the wallpaper and saving the file are checked together, because either
				// can finish first.
				return shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null && saved.length() > 0;
			}
		});
	}

	/** Four types or fewer all fit in the grid, with no "more". */
	@Test
	public void fourTypesNeedNoMore() throws Exception {
		// A throwaway data tree that holds only wallpaper/types.json with exactly four types.
		File data = Files.createTempDirectory("market").toFile();
		new File(data, "wallpaper").mkdirs();
		Files.write(new File(data, "wallpaper/types.json").toPath(),
				"[{\"i\":\"1\",\"e\":\"风景\"},{\"i\":\"2\",\"e\":\"动漫\"},{\"i\":\"3\",\"e\":\"明星\"},{\"i\":\"4\",\"e\":\"萌宠\"}]"
						.getBytes("UTF-8"));
		server.stop();
		// The restarted server may have a different base URL, so serverUrl is set again on the
		// next line.
		server = MarketServer.start(data, 0);
		SettingInfo.getInstance().serverUrl = server.getBaseUrl();
		openHome();
		market.findViewById(R.id.tab_wallpaper).performClick();
		waitForTexts(market, "萌宠");
		// Exactly the four types and no 更多 cell, so the grid shows them all.
		assertEquals(list("风景", "动漫", "明星", "萌宠"), gridTexts());
	}

	/** With the stand-in stopped the tab says so and keeps working; shown again once it is up, the list loads. */
	@Test
	public void serverDownShowsFailureAndAsksAgainLater() throws Exception {
		// The server is stopped before openHome, so the first theme load fails.
		server.stop();
		openHome();
		waitForTexts(market, "网络不给力，请稍后重试");
		market.findViewById(R.id.tab_wallpaper).performClick();
		// A single idle is used instead of a wait, because nothing is expected to appear.
		idle();
		assertFalse(texts(market).contains("更多"));
		assertTrue(market.findViewById(R.id.onLineWallpaperTypeGrid).getVisibility() != View.VISIBLE);

		server = MarketServer.start(new File("stubs/server/data"), 0);
		SettingInfo.getInstance().serverUrl = server.getBaseUrl();
		// Switching back to the theme tab makes the tab request the list again, and this time it
		// succeeds.
		market.findViewById(R.id.tab_theme).performClick();
		waitForTexts(market, "清新绿", "星空蓝", "暖阳橙");
	}

	private void openHome() {
		Application app = RuntimeEnvironment.getApplication();
		// This call only queues the start; the intent is then taken from the shadow and built.
		MarketActivity.actionMarketActivity(app, false, null);
		market = Robolectric.buildActivity(MarketActivity.class, shadowOf(app).getNextStartedActivity()).setup()
				.visible().get();
	}

	private void openWallpapers() throws Exception {
		openHome();
		market.findViewById(R.id.tab_wallpaper).performClick();
		waitForTexts(market, "更多", "作者：山水");
	}

	/**
	 * Only laid-out children of the grid are searched; if none of them has the name, the
	 * AssertionError lists what the grid shows.
	 */
	private void clickType(String name) {
		GridView grid = (GridView) market.findViewById(R.id.onLineWallpaperTypeGrid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (texts(grid.getChildAt(i)).contains(name)) {
				// The index i is passed both as the position and as the id.
				grid.performItemClick(grid.getChildAt(i), i, i);
				// Idling lets the handlers that the click posted run before the caller checks
				// anything.
				idle();
				return;
			}
		}
		throw new AssertionError("no type " + name + " in " + gridTexts());
	}

	/**
	 * The idle first lets any pending grid updates reach the views.
	 */
	private List<String> gridTexts() {
		idle();
		return texts(market.findViewById(R.id.onLineWallpaperTypeGrid));
	}

	private static void clickText(View root, String text) {
		View view = findText(root, text);
		// the popup's rows listen for clicks
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static void layout(View view) {
		// The popup gets an exact width of 480 and a height of at most 800, then is laid out at
		// its measured height.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, 480, view.getMeasuredHeight());
	}

	private static List<String> list(String... texts) {
		List<String> list = new ArrayList<String>();
		for (String text : texts) {
			list.add(text);
		}
		return list;
	}

	private static void idle() {
		// This advances the main looper's clock by 50 ms and runs every task that falls due,
		// including delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Sleeping gives background loaders time to post results, and the idle that follows
			// then runs them.
			Thread.sleep(20);
			idle();
		}
	}

	private static void waitForTexts(final Activity activity, final String... expected) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// containsAll ignores order and counts each expected text once, even if it is repeated.
		while (!texts(activity).containsAll(list(expected))) {
			assertTrue("no " + list(expected) + " in " + texts(activity), System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of the visible views under root. */
	static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts, null);
		return texts;
	}

	/**
	 * The match is the first visible TextView in depth-first order whose text is exactly equal to
	 * the argument.
	 */
	static TextView findText(View root, String text) {
		List<TextView> found = new ArrayList<TextView>();
		collect(root, new ArrayList<String>(), found);
		for (TextView view : found) {
			if (view.getText().toString().equals(text)) {
				return view;
			}
		}
		throw new AssertionError("no " + text + " in " + texts(root));
	}

	/**
	 * An invisible view stops the descent into its whole subtree, and empty TextViews add nothing;
	 * views may be null when only the texts are needed.
	 */
	private static void collect(View view, List<String> texts, List<TextView> views) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
			if (views != null) {
				views.add((TextView) view);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts, views);
			}
		}
	}
}
