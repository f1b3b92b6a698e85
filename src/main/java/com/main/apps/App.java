/*
 * Application subclass that, when created, records itself as the instance returned by getInstance.
 * It also makes a main-looper handler and initialises the shared image loader and the AVL engine.
 * getInstance and showToast work only after onCreate has run.
 */
package com.main.apps;

import java.io.File;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.avl.engine.AVLEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps the one instance and sets up what the whole app shares.
 */
public class App extends Application {
	private static App sInstance;
	private Handler mHandler;

	public static App getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		mHandler = new Handler(Looper.getMainLooper());
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		AVLEngine.Init(this);
	}

	/** 在线壁纸保存的目录（外部存储上），没有外部存储时为空 */
	public String getWallpaperCacheDir() {
		// Returns "" instead of a path in two cases: external storage is not mounted, or the
		// directory neither exists nor can be created. Callers must check for the empty string.
		File dir = new File(Environment.getExternalStorageDirectory(), "dalrarel/wallpaper");
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| (!dir.isDirectory() && !dir.mkdirs())) {
			return "";
		}
		return dir.getAbsolutePath();
	}

	public void showToast(final String text) {
		// Posting to the main looper lets background threads show a toast; the runnable captures
		// the text.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(App.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}
}
