/*
 * Stand-in for the AVL antivirus engine SDK (com.avl.engine.AVLEngine), which is not available here.
 * It scans the installed packages or the files it is given against the small signature list that ships
 * with it (stubs/res/raw/avl_virus_lib.txt): package names, and MD5 hashes of files. Scans run on the
 * engine's own worker thread, one sample a step, and report through AVLScanListener in the order
 * ScanStart, ScanCount, (ScanSingleIng, ScanSingleEnd)*, then ScanFinished, ScanStop or onCrash.
 */
package com.avl.engine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.TextView;

import com.avl.avllibrary.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVLEngine {
	private static String sEngineVersion;
	private static String sLibVersion;
	private static final Map<String, String> sPkgSigs = new HashMap<String, String>();
	private static final Map<String, String> sMd5Sigs = new HashMap<String, String>();
	private static Handler sWorker;
	private static boolean sStopToResult;
	/** The running scan; read and written on the worker thread only. */
	private static Scan sScan;

	/** Loads the virus library and starts the worker. Returns 0, or -1 if the library can't be read. */
	public static synchronized int Init(Context context) {
		try {
			InputStream in = context.getApplicationContext().getResources().openRawResource(R.raw.avl_virus_lib);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] f = line.trim().split("\\s+");
				if (f.length == 2 && f[0].equals("engine")) {
					sEngineVersion = f[1];
				} else if (f.length == 2 && f[0].equals("library")) {
					sLibVersion = f[1];
				} else if (f.length == 3 && f[0].equals("pkg")) {
					sPkgSigs.put(f[1], f[2]);
				} else if (f.length == 3 && f[0].equals("md5")) {
					sMd5Sigs.put(f[1].toLowerCase(), f[2]);
				}
			}
			reader.close();
		} catch (Exception e) {
			return -1;
		}
		if (sWorker == null) {
			HandlerThread thread = new HandlerThread("AVLEngine");
			thread.start();
			sWorker = new Handler(thread.getLooper());
		}
		return 0;
	}

	public static String GetEngineVersion() {
		return sEngineVersion;
	}

	public static String GetVirusDatabaseVersion() {
		return sLibVersion;
	}

	/** Installed apps, by package name. scanType is the SDK's level and has no other effect here. */
	public static int FastScan(Context context, AVLScanListener listener, int scanType) {
		return start(new Scan(context, listener, false, null));
	}

	/** Installed apps, by package name and by the MD5 of their APK files. */
	public static int DeepScan(Context context, AVLScanListener listener) {
		return start(new Scan(context, listener, true, null));
	}

	/** The given files, and the files under the given folders, by MD5. */
	public static int SDCardScan(Context context, AVLScanListener listener, List<String> paths) {
		return start(new Scan(context, listener, true, paths == null ? new ArrayList<String>() : paths));
	}

	/** Whether a stopped scan ends with ScanFinished (true) instead of ScanStop (false). */
	public static void setStopToResult(boolean stopToResult) {
		sStopToResult = stopToResult;
	}

	public static void StopScan(Context context) {
		final boolean toResult = sStopToResult;
		post(new Runnable() {
			public void run() {
				Scan scan = sScan;
				if (scan != null) {
					sScan = null;
					if (toResult) {
						scan.listener.ScanFinished();
					} else {
						scan.listener.ScanStop();
					}
				}
			}
		});
	}

	/**
	 * Scans one installed app, by package name and APK file; blocks, so call it off the main thread.
	 * Returns the finding as the bundle getInstallScanView takes, or null when the app is clean.
	 */
	public static Bundle ScanInstallApp(Context context, String pkgName) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
			String virus = check(pkgName, info.sourceDir, true);
			if (virus == null) {
				return null;
			}
			Bundle data = new Bundle();
			data.putString("pkgName", pkgName);
			data.putString("appName", String.valueOf(info.loadLabel(pm)));
			data.putString("path", info.sourceDir);
			data.putString("virusName", virus);
			return data;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The view that tells of a risky new app (from ScanInstallApp's bundle), with uninstall and ignore.
	 * Uninstall asks callback.doUninstall first; when that returns false the engine asks the system to
	 * uninstall. Returns null when the bundle holds no finding.
	 */
	public static View getInstallScanView(final Context context, Bundle data, final AVLScanResultCallback callback) {
		if (data == null || data.getString("virusName") == null) {
			return null;
		}
		final String pkgName = data.getString("pkgName");
		final String path = data.getString("path");
		final String virusName = data.getString("virusName");
		View view = View.inflate(context, R.layout.avl_install_scan_view, null);
		((TextView) view.findViewById(R.id.avl_install_app)).setText(data.getString("appName"));
		((TextView) view.findViewById(R.id.avl_install_virus)).setText(context.getString(R.string.avl_install_virus) + virusName);
		view.findViewById(R.id.avl_install_uninstall).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!callback.doUninstall(pkgName, path, virusName)) {
					Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkgName));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		view.findViewById(R.id.avl_install_ignore).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback.doIgnore();
			}
		});
		callback.ScanResult(1, 1);
		return view;
	}

	private static int start(final Scan scan) {
		return post(new Runnable() {
			public void run() {
				sScan = scan;
				scan.listener.ScanStart();
				try {
					scan.collect();
				} catch (RuntimeException e) {
					sScan = null;
					scan.listener.onCrash();
					return;
				}
				scan.listener.ScanCount(scan.samples.size());
				sWorker.post(scan);
			}
		});
	}

	private static int post(Runnable task) {
		if (sWorker == null) {
			return -1;
		}
		sWorker.post(task);
		return 0;
	}

	/** The virus name for a package name or file, or null when neither matches. */
	private static String check(String pkgName, String path, boolean byFile) {
		String virus = pkgName == null ? null : sPkgSigs.get(pkgName);
		if (virus == null && byFile && path != null && new File(path).isFile()) {
			virus = sMd5Sigs.get(md5(new File(path)));
		}
		return virus;
	}

	private static String md5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				digest.update(buf, 0, n);
			}
			in.close();
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** One scan: its samples are collected on the worker, then each run() scans the next one. */
	private static class Scan implements Runnable {
		final Context context;
		final AVLScanListener listener;
		final boolean byFile;
		final List<String> paths;
		/** Each sample: app name, package name (or path), path, title. */
		final List<String[]> samples = new ArrayList<String[]>();
		int next = 0;

		Scan(Context context, AVLScanListener listener, boolean byFile, List<String> paths) {
			this.context = context;
			this.listener = listener;
			this.byFile = byFile;
			this.paths = paths;
		}

		void collect() {
			if (paths == null) {
				PackageManager pm = context.getPackageManager();
				for (PackageInfo info : pm.getInstalledPackages(0)) {
					ApplicationInfo app = info.applicationInfo;
					String label = app == null ? info.packageName : String.valueOf(app.loadLabel(pm));
					samples.add(new String[] { label, info.packageName, app == null ? null : app.sourceDir, label });
				}
			} else {
				for (String path : paths) {
					addFiles(new File(path));
				}
			}
		}

		private void addFiles(File file) {
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				if (children != null) {
					for (File child : children) {
						addFiles(child);
					}
				}
			} else if (file.isFile()) {
				samples.add(new String[] { "", file.getPath(), file.getPath(), file.getName() });
			}
		}

		public void run() {
			if (sScan != this) {
				return;
			}
			if (next == samples.size()) {
				sScan = null;
				listener.ScanFinished();
				return;
			}
			String[] sample = samples.get(next++);
			listener.ScanSingleIng(sample[0], sample[1], sample[2]);
			String virus = check(paths == null ? sample[1] : null, sample[2], byFile);
			listener.ScanSingleEnd(virus == null ? 0 : 1, virus == null ? "" : virus, sample[1], sample[3]);
			sWorker.post(this);
		}
	}
}
