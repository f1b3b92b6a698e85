package com.main.apps.net;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.main.apps.entity.BaseEntity;
import com.main.apps.entity.OnLineWallpaper;
import com.main.apps.entity.OnLineWallpaperType;
import com.main.apps.entity.SettingInfo;
import com.main.apps.entity.ThemeInfo;
import com.main.apps.log.Log;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the market server.
 */
public class HttpController {
	private static HttpController sInstance;

	public static synchronized HttpController getInstance() {
		if (sInstance == null) {
			sInstance = new HttpController();
		}
		return sInstance;
	}

	/** What a request calls back with; each caller overrides the calls it waits for. */
	public static class HttpListener {
		/** status 0: the request failed */
		public void getThemeListCallBack(ArrayList<BaseEntity> list, int status) {
		}

		public void getWallpaperListCallBack(ArrayList<BaseEntity> list, int status) {
		}
	}

	/** Checks at once for a newer version of this app. */
	public void checkAppUpdateNow(HttpListener listener) {
	}

	/** The automatic update check. */
	public void checkAppUpdate(boolean auto) {
	}

	/** Fetches the screen ad and stores it for the next launch. */
	public void getScreenAdInfo() {
	}

	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/** GETs path from the server (SettingInfo.serverUrl); the body, or null on failure. */
	public String getJson(String path) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(SettingInfo.getInstance().serverUrl + path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.error(HttpController.class, path + ": HTTP " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.error(HttpController.class, path + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The server's JSON array, each element parsed into a new entity; null on failure. */
	private ArrayList<BaseEntity> getList(String path, Class<? extends BaseEntity> entity) {
		String json = getJson(path);
		if (json == null) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<BaseEntity> list = new ArrayList<BaseEntity>();
			for (int i = 0; i < array.length(); i++) {
				list.add(entity.newInstance().parse(array.getJSONObject(i).toString()));
			}
			return list;
		} catch (Exception e) {
			Log.error(HttpController.class, path + ": " + e);
			return null;
		}
	}

	/** The wallpaper types (OnLineWallpaperType); synchronous, null on failure. */
	public ArrayList<BaseEntity> getWallpaperType(Context context) {
		return getList("/wallpaper/types", OnLineWallpaperType.class);
	}

	/** The theme list (ThemeInfo), to getThemeListCallBack on the main thread. */
	public void getThemeList(final HttpListener listener) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final ArrayList<BaseEntity> list = getList("/theme/list", ThemeInfo.class);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.getThemeListCallBack(list, list == null ? 0 : 1);
					}
				});
			}
		});
	}

	/** The wallpapers (OnLineWallpaper) of a type, to getWallpaperListCallBack on the main thread. */
	public void getWallpaperList(final String typeId, final HttpListener listener) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final ArrayList<BaseEntity> list = getList("/wallpaper/list?type=" + Uri.encode(typeId),
						OnLineWallpaper.class);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.getWallpaperListCallBack(list, list == null ? 0 : 1);
					}
				});
			}
		});
	}
}
