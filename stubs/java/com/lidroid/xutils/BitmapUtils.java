/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project: only what the app uses.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.download.DefaultDownloader;
import com.lidroid.xutils.bitmap.download.Downloader;
import com.lidroid.xutils.task.TaskHandler;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows images in views: the downloader writes the image a uri names to a stream on a worker thread;
 * the decoded bitmap is kept in memory and set on the view on the main thread, unless the view has
 * been given another uri meanwhile (recycled list rows).
 */
public class BitmapUtils implements TaskHandler {

	private static final long DEFAULT_EXPIRY = 30L * 24 * 60 * 60 * 1000;

	private final Context context;
	private Downloader downloader;
	/**
	 * Bitmaps are held only in this fixed 4 MB memory cache, so an image is downloaded again after
	 * eviction or a restart; xUtils also keeps downloads in a disk cache and lets both cache sizes
	 * be configured.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final Map<View, String> viewUris = new WeakHashMap<View, String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "BitmapUtils");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Object pauseLock = new Object();
	private boolean paused = false;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public BitmapUtils configDownloader(Downloader downloader) {
		downloader.setContext(context);
		downloader.setDefaultExpiry(DEFAULT_EXPIRY);
		this.downloader = downloader;
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		synchronized (viewUris) {
			viewUris.put(container, uri);
		}
		Bitmap bitmap = uri == null ? null : memoryCache.get(uri);
		setBitmap(container, bitmap);
		if (bitmap == null && uri != null) {
			executor.execute(new BitmapLoadTask<T>(container, uri));
		}
	}

	@Override
	public void pause() {
		synchronized (pauseLock) {
			paused = true;
		}
	}

	@Override
	public void resume() {
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notifyAll();
		}
	}

	private boolean isCurrent(View container, String uri) {
		synchronized (viewUris) {
			return container != null && uri.equals(viewUris.get(container));
		}
	}

	private static void setBitmap(View container, Bitmap bitmap) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackgroundDrawable(bitmap == null ? null : new BitmapDrawable(container.getResources(), bitmap));
		}
	}

	/** Loads one uri for one view. */
	public class BitmapLoadTask<T extends View> implements Runnable {

		private final WeakReference<T> containerReference;
		private final String uri;

		BitmapLoadTask(T container, String uri) {
			this.containerReference = new WeakReference<T>(container);
			this.uri = uri;
		}

		@Override
		public void run() {
			synchronized (pauseLock) {
				while (paused) {
					try {
						pauseLock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			if (!isCurrent(containerReference.get(), uri)) {
				return;
			}
			Bitmap bitmap = memoryCache.get(uri);
			if (bitmap == null) {
				if (downloader == null) {
					configDownloader(new DefaultDownloader());
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (downloader.downloadToStream(uri, out, this) < 0 || out.size() == 0) {
					return;
				}
				bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
				if (bitmap == null) {
					return;
				}
				memoryCache.put(uri, bitmap);
			}
			final Bitmap result = bitmap;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					T container = containerReference.get();
					if (isCurrent(container, uri)) {
						setBitmap(container, result);
					}
				}
			});
		}
	}
}
