// Stand-in for the dianxinos optimizer engine SDK (not available here): one scan of external storage and the
// clean of its results. APP_TRASH_FILE: Android/data/<pkg>/cache of an installed app, or all of
// Android/data/<pkg> of an app that is no longer installed; APK_FILE: .apk files anywhere else on the storage.
package com.dianxinos.optimizer.engine.trash;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TrashScanHandler {

	private static final int MAX_DEPTH = 8;

	private final Context mContext;
	private volatile boolean mCancel;

	TrashScanHandler(Context context) {
		mContext = context;
	}

	/** Stops a running scan or clean; a scan still reports what it found so far through onFinish. */
	public void cancel() {
		mCancel = true;
	}

	void startScan(final TrashType[] types, final ITrashScanListener listener) {
		new Thread("TrashScan") {
			@Override
			public void run() {
				List<TrashItem> found = new ArrayList<TrashItem>();
				List<TrashType> wanted = Arrays.asList(types);
				File root = Environment.getExternalStorageDirectory();
				if (root != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					if (wanted.contains(TrashType.APP_TRASH_FILE)) {
						scanAppData(new File(root, "Android/data"), found, listener);
					}
					if (wanted.contains(TrashType.APK_FILE)) {
						scanApks(root, new File(root, "Android"), 0, found, listener);
					}
				}
				listener.onProgressUpdate(100, null);
				listener.onFinish(found);
			}
		}.start();
	}

	/**
	 * Cleans the given items on a thread of its own. The flag is accepted as the SDK's callers pass it
	 * and changes nothing here.
	 */
	public void clean(final Map<TrashType, List<TrashItem>> trashes, final ITrashCleanListener listener,
			boolean flag) {
		mCancel = false;
		new Thread("TrashClean") {
			@Override
			public void run() {
				listener.onStart();
				for (Map.Entry<TrashType, List<TrashItem>> entry : trashes.entrySet()) {
					listener.onGroupStart(entry.getKey());
					for (TrashItem item : entry.getValue()) {
						if (mCancel) {
							break;
						}
						File file = new File(item.filePath);
						delete(file);
						listener.onCleaned(file.exists() ? -1 : 0, item);
					}
					listener.onGroupFinish(entry.getKey());
				}
				listener.onFinish();
			}
		}.start();
	}

	private void scanAppData(File dataDir, List<TrashItem> found, ITrashScanListener listener) {
		File[] dirs = dataDir.listFiles();
		if (dirs == null) {
			return;
		}
		PackageManager pm = mContext.getPackageManager();
		for (File dir : dirs) {
			if (mCancel) {
				return;
			}
			if (!dir.isDirectory()) {
				continue;
			}
			String pkg = dir.getName();
			File junk;
			String appName;
			try {
				ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
				junk = new File(dir, "cache");
				appName = String.valueOf(info.loadLabel(pm));
			} catch (PackageManager.NameNotFoundException e) {
				junk = dir;
				appName = pkg;
			}
			long size = sizeOf(junk, 0);
			if (size > 0) {
				add(found, listener, TrashType.APP_TRASH_FILE, size, pkg, appName, junk.getPath());
			}
		}
	}

	private void scanApks(File dir, File skip, int depth, List<TrashItem> found, ITrashScanListener listener) {
		File[] files = dir.listFiles();
		if (files == null || depth > MAX_DEPTH) {
			return;
		}
		for (File file : files) {
			if (mCancel) {
				return;
			}
			if (file.isDirectory()) {
				if (!file.equals(skip)) {
					scanApks(file, skip, depth + 1, found, listener);
				}
			} else if (file.getName().toLowerCase().endsWith(".apk")) {
				String path = file.getPath();
				String pkg = "";
				String appName = file.getName();
				PackageManager pm = mContext.getPackageManager();
				PackageInfo info = pm.getPackageArchiveInfo(path, 0);
				if (info != null) {
					pkg = info.packageName;
					if (info.applicationInfo != null) {
						info.applicationInfo.sourceDir = path;
						info.applicationInfo.publicSourceDir = path;
						CharSequence label = info.applicationInfo.loadLabel(pm);
						if (label != null) {
							appName = label.toString();
						}
					}
				}
				add(found, listener, TrashType.APK_FILE, file.length(), pkg, appName, path);
			}
		}
	}

	private void add(List<TrashItem> found, ITrashScanListener listener, TrashType type, long size, String pkg,
			String appName, String path) {
		TrashItem item = new TrashItem();
		item.trashType = type;
		item.size = size;
		item.pkgName = pkg;
		item.appName = appName;
		item.filePath = path;
		found.add(item);
		listener.onTrashFound(item);
		listener.onProgressUpdate(found.size(), path);
	}

	private static long sizeOf(File file, int depth) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null && depth <= MAX_DEPTH) {
			for (File child : files) {
				size += sizeOf(child, depth + 1);
			}
		}
		return size;
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				delete(child);
			}
		}
		file.delete();
	}
}
