/*
 * Starts a MarketServer over a data directory, points the shared SettingInfo server URL at it, and
 * checks what HttpController makes of each answer. Wallpaper types come back from a direct call,
 * while wallpaper and theme lists arrive through an HttpListener callback. Result records that
 * callback, and await pumps the main looper until it lands. The second test swaps in a temporary
 * directory that holds only a theme list, then stops the server, to show null results, a zero
 * status and defaults for missing fields.
 */
package com.main.apps.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.main.apps.entity.BaseEntity;
import com.main.apps.entity.OnLineWallpaper;
import com.main.apps.entity.OnLineWallpaperType;
import com.main.apps.entity.SettingInfo;
import com.main.apps.entity.ThemeInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The server's answers as HttpController parses them, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpControllerTest {
	/**
	 * Replaced in the second test by a server over another directory; tearDown stops whichever
	 * server the field holds at the end.
	 */
	private MarketServer server;

	@Before
	public void setUp() throws Exception {
		server = MarketServer.start(new File("stubs/server/data"), 0);
		// SettingInfo is a singleton, so the URL is set again each time a server starts, and the
		// expected URLs below are built from this same base.
		SettingInfo.getInstance().serverUrl = server.getBaseUrl();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void parsesEachAnswer() throws Exception {
		ArrayList<BaseEntity> types = HttpController.getInstance().getWallpaperType(RuntimeEnvironment.getApplication());
		assertEquals(7, types.size());
		// Index 5 is the sixth of the seven types, the one with id "6", whose wallpapers are
		// fetched next.
		OnLineWallpaperType type = (OnLineWallpaperType) types.get(5);
		assertEquals("6", type.id);
		assertEquals("美食", type.name);

		Result wallpapers = new Result();
		HttpController.getInstance().getWallpaperList("6", wallpapers);
		wallpapers.await();
		assertEquals(2, wallpapers.list.size());
		OnLineWallpaper wallpaper = (OnLineWallpaper) wallpapers.list.get(1);
		assertEquals("602", wallpaper.id);
		assertEquals("美食二", wallpaper.author);
		// Picture paths in the answer come back as full URLs under the server's base URL.
		assertEquals(server.getBaseUrl() + "/wallpaper/pic/602.png", wallpaper.dl_url);
		assertEquals(server.getBaseUrl() + "/wallpaper/pic/602_s.png", wallpaper.thumb_url);
		assertEquals("149KB", wallpaper.size);

		Result themes = new Result();
		HttpController.getInstance().getThemeList(themes);
		themes.await();
		assertEquals(1, themes.status);
		assertEquals(3, themes.list.size());
		ThemeInfo theme = (ThemeInfo) themes.list.get(1);
		assertEquals(2, theme.id);
		assertEquals("星空蓝", theme.title);
		assertEquals("小蓝", theme.author);
		assertEquals("com.dalrarel.theme.blue", theme.pkg);
		assertEquals("3", theme.version);
		assertEquals(server.getBaseUrl() + "/theme/apk/com.dalrarel.theme.blue.apk", theme.downurl);
		// the cover, then the preview pages
		assertEquals(Arrays.asList(server.getBaseUrl() + "/theme/pic/2_cover.png",
				server.getBaseUrl() + "/theme/pic/2_p1.png", server.getBaseUrl() + "/theme/pic/2_p2.png"),
				theme.imageUrl);
		// The size itself is the failure message, so a mismatch shows the formatted value; only
		// its MB suffix is checked.
		assertTrue(theme.size, theme.size.endsWith("MB"));
	}

	@Test
	public void failuresGiveNullAndMissingFieldsDefaults() throws Exception {
		// a theme without preview pages or size still parses
		File data = Files.createTempDirectory("market").toFile();
		new File(data, "theme").mkdirs();
		// Only a theme list exists in this directory, so the wallpaper type request below finds no
		// answer.
		Files.write(new File(data, "theme/list.json").toPath(), "[{\"id\":9,\"title\":\"无预览\"}]".getBytes("UTF-8"));
		server.stop();
		server = MarketServer.start(data, 0);
		// The new server may sit on another base URL, so the singleton is pointed at it again.
		SettingInfo.getInstance().serverUrl = server.getBaseUrl();
		Result themes = new Result();
		HttpController.getInstance().getThemeList(themes);
		themes.await();
		ThemeInfo theme = (ThemeInfo) themes.list.get(0);
		assertEquals("无预览", theme.title);
		// With no preview pages the image list still holds one entry, an empty string, and a
		// missing package also becomes an empty string.
		assertEquals(Arrays.asList(""), theme.imageUrl);
		assertEquals("", theme.pkg);

		// no such answer on the server
		assertNull(HttpController.getInstance().getWallpaperType(RuntimeEnvironment.getApplication()));

		server.stop();
		// With the server stopped the failed request also gives null, and the list callback
		// reports status 0 with a null list.
		assertNull(HttpController.getInstance().getWallpaperType(RuntimeEnvironment.getApplication()));
		Result wallpapers = new Result();
		HttpController.getInstance().getWallpaperList("1", wallpapers);
		wallpapers.await();
		assertEquals(0, wallpapers.status);
		assertNull(wallpapers.list);
	}

	/**
	 * Keeps the last callback's values; status -1 means no callback yet, since the answers here
	 * set 1 on success and 0 on failure.
	 */
	static class Result extends HttpController.HttpListener {
		ArrayList<BaseEntity> list;
		int status = -1;

		@Override
		public void getThemeListCallBack(ArrayList<BaseEntity> list, int status) {
			// Callbacks must arrive on the main thread, which is why await runs the main looper.
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			this.list = list;
			this.status = status;
		}

		@Override
		public void getWallpaperListCallBack(ArrayList<BaseEntity> list, int status) {
			// Wallpaper lists fill the same fields, so one Result serves both kinds of request.
			getThemeListCallBack(list, status);
		}

		void await() throws InterruptedException {
			// Polls every 20 ms for up to 10 seconds, running main-looper tasks each round so a
			// callback posted there can run and set status.
			long end = System.currentTimeMillis() + 10000;
			while (status == -1 && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertFalse("no answer", status == -1);
		}
	}
}
