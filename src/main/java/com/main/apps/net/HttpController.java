/*
 * Fetches JSON from the market server at SettingInfo.serverUrl and turns it into entities, stored
 * settings or notifications. getJson does a blocking GET, and getList parses a JSON array into one
 * new entity per element. The asynchronous methods run that work on a cached thread pool and post
 * the result through a main-looper Handler, so each listener callback runs on the UI thread with
 * status 1 for data and 0 for failure. The screen ad and the book list are saved through DbContent
 * or SettingInfo, and the update check may post a notification.
 */
package com.main.apps.net;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.dalrarel.apps.R;
import com.main.apps.App;
import com.main.apps.database.DbContent;
import com.main.apps.entity.AppInfo;
import com.main.apps.entity.BookUrlInfo;
import com.main.apps.entity.BaseEntity;
import com.main.apps.entity.OnLineWallpaper;
import com.main.apps.entity.OnLineWallpaperType;
import com.main.apps.entity.SettingInfo;
import com.main.apps.entity.ThemeInfo;
import com.main.apps.log.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
	/**
	 * A fixed id, so a later update notice replaces the one already shown.
	 */
	private static final int NOTIFY_UPDATE = 1002;
	private static HttpController sInstance;

	/**
	 * synchronized so concurrent first calls share a single instance and with it a single thread
	 * pool.
	 */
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

		public void getAppListCallBack(ArrayList<BaseEntity> list, int status) {
		}

		public void getAppDetailCallBack(AppInfo appInfo, int status) {
		}

		public void getBookUrlListCallBack(ArrayList<BookUrlInfo> list, int status) {
		}
	}

	/**
	 * A cached pool gives each request an idle or new thread, so requests run in parallel and
	 * their callbacks can arrive in any order.
	 */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	/**
	 * Posting here is how each result gets back to the main thread before a listener sees it.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/** GETs path from the server (SettingInfo.serverUrl); the body, or null on failure. */
	public String getJson(String path) {
		HttpURLConnection conn = null;
		try {
			// path is appended unchanged, so it must start with "/" and carry its own encoded
			// query.
			conn = (HttpURLConnection) new URL(SettingInfo.getInstance().serverUrl + path).openConnection();
			// 10 s for connecting and 10 s for each read; a timeout throws, is logged, and ends as
			// null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 is logged and returns null, just like an exception.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.error(HttpController.class, path + ": HTTP " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads 4 KB chunks until read returns -1 and decodes the whole body once as UTF-8, so
			// a multibyte character split across two chunks still decodes intact.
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
			// disconnect runs on every path: success, error status or exception.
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
				// Each element is written back to text because parse takes a string; newInstance
				// needs a no-argument constructor, and a failure on any single element turns the
				// whole result into null.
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
		// Blocks the calling thread for the whole request; the context argument is not used.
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
						// A null list means the fetch or the parse failed and is reported as
						// status 0; an empty server array gives an empty list with status 1.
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
				// typeId is URI-encoded so that characters such as & or spaces cannot break the
				// query.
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

	/** Fetches the screen ad and stores it for the next launch. */
	public void getScreenAdInfo() {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String json = getJson("/screenad");
				// A failed fetch returns quietly; the opt getters below give "" or 0 for missing
				// keys, so a partial object is still saved.
				if (json == null) {
					return;
				}
				try {
					JSONObject sJsonObject = new JSONObject(json);
					DbContent.ScreenAdInfo adInfo = new DbContent.ScreenAdInfo();
					adInfo.adImageUrl = sJsonObject.optString("adImageUrl");
					adInfo.adAppID = sJsonObject.optLong("adAppID");
					adInfo.adID = sJsonObject.optLong("adID");
					adInfo.adCID = sJsonObject.optLong("adCID");
					adInfo.title = sJsonObject.optString("title");
					adInfo.adUrl = sJsonObject.optString("adUrl");
					adInfo.save();
				} catch (JSONException e) {
					Log.error(HttpController.class, "/screenad: " + e);
				}
			}
		});
	}

	/** Checks at once for a newer version of this app. */
	public void checkAppUpdateNow(HttpListener listener) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String json = getJson("/update");
				if (json == null) {
					return;
				}
				try {
					JSONObject sJsonObject = new JSONObject(json);
					Context context = App.getInstance();
					// The server's "vc" is compared with the installed versionCode; for example,
					// vc 12 against 11 shows the notice, while 11 or a missing vc (read as 0) does
					// not.
					int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					if (sJsonObject.optInt("vc") > versionCode) {
						showUpdateNotification(context, sJsonObject.optString("vn"), sJsonObject.optString("des"),
								sJsonObject.optString("apk"));
					}
				} catch (Exception e) {
					Log.error(HttpController.class, "/update: " + e);
				}
			}
		});
	}

	/** The automatic update check, at most once a day (SettingInfo.isCanCheckAppUpdate). */
	public void checkAppUpdate(boolean auto) {
		// The check time is saved before the request runs, so a fetch that fails still counts as
		// the check for that period.
		SettingInfo.getInstance().lastCheckAppUpdateTime = System.currentTimeMillis();
		SettingInfo.getInstance().save();
		checkAppUpdateNow(null);
	}

	/** Tells the user about the new version; a tap downloads it. */
	private void showUpdateNotification(Context context, String versionName, String des, String apkUrl) {
		Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
		download.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT means a newer notice updates the url held by the
		// existing pending intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, download, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.update_title, versionName))
				.setContentText(des)
				.setTicker(context.getString(R.string.update_title, versionName))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_UPDATE,
				builder.build());
	}

	/** The list of apps the link or the ad names (AppInfo), to getAppListCallBack on the main thread. */
	public void getAppList(final long listId, final HttpListener listener) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final ArrayList<BaseEntity> list = getList("/app/list?list=" + listId, AppInfo.class);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.getAppListCallBack(list, list == null ? 0 : 1);
					}
				});
			}
		});
	}

	/** One app, by its id or else by its package, to getAppDetailCallBack on the main thread. */
	public void getAppDetail(final long id, final String pkgname, final HttpListener listener) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// An id above 0 looks the app up by id; otherwise the encoded package name is the
				// key, so id 0 with "a.b" asks for /app/list?pkg=a.b.
				ArrayList<BaseEntity> list = getList(id > 0 ? "/app/list?i=" + id : "/app/list?pkg=" + Uri.encode(pkgname),
						AppInfo.class);
				// Only the first match is used; an empty or failed list gives null and status 0.
				final AppInfo appInfo = list == null || list.isEmpty() ? null : (AppInfo) list.get(0);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.getAppDetailCallBack(appInfo, appInfo == null ? 0 : 1);
					}
				});
			}
		});
	}

	/** Saves the book list (SettingInfo.getBookUrl), then calls back with it; the listener may be null. */
	public void getBookUrlList(final HttpListener listener) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String json = getJson("/book/list");
				final ArrayList<BookUrlInfo> list = new ArrayList<BookUrlInfo>();
				try {
					JSONArray array = new JSONArray(json);
					for (int i = 0; i < array.length(); i++) {
						list.add(new BookUrlInfo().parse(array.getString(i)));
					}
					// The raw body is stored only after every element has parsed, so a bad
					// response does not replace the list already saved.
					SettingInfo.getInstance().bookUrl = json;
					SettingInfo.getInstance().save();
				} catch (Exception e) {
					Log.error(HttpController.class, "/book/list: " + e);
					json = null;
				}
				// A failed fetch leaves json null, and any exception sets it to null, so status is
				// 1 only after the list was saved.
				final int status = json == null ? 0 : 1;
				// With a null listener, as the background service passes, the call only refreshes
				// the saved list.
				if (listener != null) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.getBookUrlListCallBack(list, status);
						}
					});
				}
			}
		});
	}
}
