/*
 * Static helpers around the PackageManager and root shell commands: listing, caching and
 * describing installed packages, checking APK files and enabled states, and running force-stop,
 * install and enable commands. Two process-wide caches are shared. packageInfoMap holds
 * PackageInfo by package name and is rebuilt when it is empty or flagged dirty. cache holds
 * AppInfo objects built by loadAppInfo and loadAppInfoFromApk, and isPkgInstalled(String) answers
 * from it alone. Shell commands pass their caller-supplied arguments through shellQuote before
 * they reach ShellUtils.
 */
package com.mo8.andashi.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.main.apps.util.PullXmlUtil;
import com.mo8.andashi.model.AppInfo;
import com.mo8.andashi.rest.entites.PkgInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AppUtils {
	/**
	 * Holds the same names as hideAppSet, added in a slightly different order; repeated adds leave
	 * a single entry.
	 */
	public static final HashSet<String> selfAppSet = new HashSet<String>(2);
    public static final HashSet<String> hideAppSet = new HashSet<String>(2);

	/**
	 * Setting this to true makes the next getAllPackageInfo call query the PackageManager again.
	 * It is reset to false only after a rebuild succeeds.
	 */
	public static boolean PackageInfoListDirty = true;
	/**
	 * Keyed by package name. Between full rebuilds it is edited directly by addPackageInfoCache
	 * and removePackageInfoCache.
	 */
	private static final ConcurrentHashMap<String, PackageInfo> packageInfoMap;
	/**
	 * AppInfo objects keyed by package name when stored by loadAppInfo, or by APK file path when
	 * stored by loadAppInfoFromApk.
	 */
	private static final Hashtable<String, AppInfo> cache;
	static {
		selfAppSet.add("com.test.root");
		selfAppSet.add("com.mo8.andashi");
		selfAppSet.add("com.mo8.appremove");
		selfAppSet.add("com.mo8.phonespeedup");
		selfAppSet.add("com.main.apps");
		selfAppSet.add("com.best.browser");
		selfAppSet.add("com.dalrarel.browser");
		selfAppSet.add("com.dalrarel.launcher");
		selfAppSet.add("com.dalrarel.wallpaper");
		selfAppSet.add("com.dalrarel.game");
		selfAppSet.add("com.mo8.usbmanager");// U盘助手
		selfAppSet.add("com.android.launcher.ezsetup");// EZSetup
		selfAppSet.add("com.mo8.autoboot");
		selfAppSet.add("com.mo8.andashi");
		selfAppSet.add("com.mo8.usbmanager");// U盘助手
		selfAppSet.add("com.miui.home");// miui 自带桌面
		selfAppSet.add("com.fun.launcher");
		selfAppSet.add("com.fun.games");


		hideAppSet.add("com.test.root");
		hideAppSet.add("com.mo8.andashi");
		hideAppSet.add("com.mo8.appremove");
        hideAppSet.add("com.mo8.phonespeedup");
		hideAppSet.add("com.main.apps");
        hideAppSet.add("com.best.browser");
		hideAppSet.add("com.dalrarel.browser");
		hideAppSet.add("com.dalrarel.launcher");
		hideAppSet.add("com.dalrarel.wallpaper");
		hideAppSet.add("com.dalrarel.game");
		hideAppSet.add("com.mo8.usbmanager");// U盘助手
		hideAppSet.add("com.android.launcher.ezsetup");// EZSetup
		hideAppSet.add("com.mo8.autoboot");
		hideAppSet.add("com.mo8.andashi");
		hideAppSet.add("com.mo8.usbmanager");// U盘助手
		hideAppSet.add("com.miui.home");// miui 自带桌面
		hideAppSet.add("com.fun.games");
		hideAppSet.add("com.fun.launcher");

		packageInfoMap = new ConcurrentHashMap<String, PackageInfo>(200);

		cache = new Hashtable<String, AppInfo>(200);
	}

	public static synchronized Collection<PackageInfo> getAllPackageInfo(
			Context context) {
		// If the query throws after clear(), the map is left empty, so the next call tries again.
		if (packageInfoMap.size() == 0 || PackageInfoListDirty) {
			try {
				packageInfoMap.clear();
				List<PackageInfo> packageInfoList = context.getPackageManager()
						.getInstalledPackages(0);
				for (PackageInfo p : packageInfoList) {
					packageInfoMap.put(p.packageName, p);
				}
				PackageInfoListDirty = false;
			} catch (Throwable e) {

			}
		}

		// Returns a live view of the map's values, not a copy, so later add and remove calls show
		// through it.
		return packageInfoMap.values();
	}

	/**
	 * Queries the PackageManager afresh on every call, bypassing packageInfoMap. Only system
	 * packages whose setting is COMPONENT_ENABLED_STATE_DISABLED_USER are kept.
	 */
	public static synchronized List<PackageInfo> getSystemDisableList(
			Context context) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm
				.getInstalledPackages(0);
		List<PackageInfo> list = new ArrayList<PackageInfo>();
		for (PackageInfo packageInfo : packages) {
			if (packageInfo.applicationInfo != null) {
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
					if(pm.getApplicationEnabledSetting(packageInfo.packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
					{
						list.add(packageInfo);
					}
					
				}
			}
		}
		return list;
	}

	public static void addPackageInfoCache(PackageInfo packageInfo) {
		packageInfoMap.put(packageInfo.packageName, packageInfo);
	}

	public static void removePackageInfoCache(String pkgName) {
		packageInfoMap.remove(pkgName);
	}

	@SuppressLint("NewApi")
	public static AppInfo loadAppInfo(Context context,
			String pkgName) {

		
		AppInfo apkInfo;
		if (cache.contains(pkgName)) {
			apkInfo = cache.get(pkgName);
		} else {
			// The label starts as the package name. If the package lookup fails, the result has
			// only the name and that label, plus any database row found below.
			apkInfo = new AppInfo();
			apkInfo.setPkgName(pkgName);
			apkInfo.setLabel(pkgName);
			PackageInfo pkgInfo = null;
			try {
				PackageManager pm = context.getPackageManager();

				pkgInfo = pm.getPackageInfo(pkgName, 0);
				if (pkgInfo != null && pkgInfo.applicationInfo != null) {
					ApplicationInfo appInfo = pkgInfo.applicationInfo;
					apkInfo.setFirstInstallTime(pkgInfo.firstInstallTime);
					apkInfo.setApkPath(appInfo.sourceDir);
					apkInfo.setDataPath(appInfo.dataDir);
					apkInfo.setLibPath(appInfo.nativeLibraryDir);
					apkInfo.setVersionName(pkgInfo.versionName);
					apkInfo.setVersionCode(pkgInfo.versionCode);
					CharSequence label = pkgInfo.applicationInfo
							.loadLabel(pm);
					// A null label becomes an empty string and replaces the package-name default.
					apkInfo.setLabel(label == null ? "" : label.toString());
				}

			} catch (Throwable e) {
			}

			try {
				DbUtils du = DbHelper.getDbUtils(context);
				// Extra details come from the PkgInfo table of the database opened by DbHelper,
				// matched on the pkgName column; only the first matching row is used.
				PkgInfo pkg = du.findFirst(Selector.from(PkgInfo.class)
						.where("pkgName", "=", pkgName));
				if (pkg != null) {
					apkInfo.setPkgInfo(pkg);
				}
				// The entry is cached only if the package is installed and the database step did not
				// throw. Otherwise the next call builds it again.
				if (pkgInfo != null) {
					cache.put(pkgName, apkInfo);
				}
			} catch (Throwable e) {
			}
		}

		return apkInfo;
	}

	public static String getSelfPath(Context context) {

		PackageManager packageManager = context.getPackageManager();
		// Scans /system/app for an APK whose package is com.dalrarel.apps. Returns null if the
		// folder is missing or no file matches.
		File file = new File("/system/app");
		if (!file.exists()) {
			return null;
		}
		File[] files = file.listFiles();

		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.getPath().endsWith(".apk")) {
				PackageInfo packageInfo;
				try {
					packageInfo = packageManager.getPackageArchiveInfo(
							f.getPath(), PackageManager.GET_ACTIVITIES);
					if ((packageInfo != null)
							&& (packageInfo.packageName
									.equalsIgnoreCase("com.dalrarel.apps")))
						return f.getPath();
				} catch (Throwable e) {
					e.printStackTrace();
				}

			}

		}
		return null;

	}

	/**
	 * Makes no PackageManager call. loadAppInfo adds installed packages under their names, and
	 * loadAppInfoFromApk adds entries under APK paths. A package not loaded through either method
	 * reports false.
	 */
	public static boolean isPkgInstalled(String pkgName) {

		return cache.containsKey(pkgName);

	}

	/**
	 * Asks the PackageManager directly. NameNotFoundException, which it throws for an unknown
	 * package, gives false.
	 */
	public static boolean isPkgInstalled(Context context, String pkgName) {
		PackageManager packageManager = context.getPackageManager();

		try {
			PackageInfo pkgInfo = packageManager.getPackageInfo(pkgName,
					PackageManager.GET_ACTIVITIES);
			if (pkgInfo != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		return false;

	}


    /**
     * Wraps the argument in single quotes and turns each embedded quote into close-quote, escaped
     * quote, reopen. For example, it's becomes 'it'\''s'. A null argument becomes the quoted text
     * null.
     */
    private static String shellQuote(String arg) {
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }

    public static void forceStopPackage(String pkgName) {

        ShellUtils.runCmdWithoutResult("andashi_service force-stop " + shellQuote(pkgName));
    }

    public static void forceInstallAndashi(String path) {
        // The commands are chained with &&, so pm install -r runs only if the force-stop succeeds,
        // and the service is started only if the install succeeds.
        ShellUtils.runCmdWithoutResult("andashi_service force-stop com.mo8.andashi && pm install -r " + shellQuote(path) + " && am startservice -n com.mo8.andashi/com.mo8.andashi.service.Mo8MemoryService");
    }
    
    public static void forceInstall(String path,String pkg) {
        ShellUtils.runCmdWithoutResult("andashi_service force-stop "+shellQuote(pkg)+" && pm install -r " + shellQuote(path) );
    }
    
    
    public static void install(String path) {
        ShellUtils.runCmdWithoutResult("pm install -r " + shellQuote(path));
    }
    


	public static boolean isEnabledPackage(Context context, String pkgName) {
		boolean ret = false;
		try {
			PackageManager pm = context.getPackageManager();
			int state = pm.getApplicationEnabledSetting(pkgName);
			// Settings below DISABLED (default and enabled) count as enabled. A failed lookup
			// counts as not enabled.
			ret = state < PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		} catch (Throwable e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Treats a package as a system package when its first signing certificate equals the first one
	 * of the android package. A failed lookup leaves mPackageInfo null, which gives false.
	 */
	public static boolean isThisASystemPackage(PackageManager mPm, String packageName) {
		PackageInfo mPackageInfo = null;
		try {
			mPackageInfo = mPm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES | PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (Exception e) {

		}
		try {
			PackageInfo sys = mPm.getPackageInfo("android", PackageManager.GET_SIGNATURES);
			return mPackageInfo != null && mPackageInfo.signatures != null && sys.signatures[0].equals(mPackageInfo.signatures[0]);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isValidApk(Context context, String apkFile) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkFile,
					PackageManager.GET_ACTIVITIES);
			return pkgInfo != null;
		} catch (Throwable e) {
		}

		return false;
	}


    /**
     * Built on the first isLauncher call and never rebuilt, so home apps installed later are not
     * seen. If the query throws, the set stays empty for the rest of the process.
     */
    private static HashSet<String> launchers;

    public static boolean isLauncher(PackageManager pm, String pkgName) {
        if (launchers == null) {
            launchers = new HashSet<String>();
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo ri : resolveInfo) {
                    launchers.add(ri.activityInfo.packageName);
                }
            } catch (Throwable e) {

            }
        }

        return launchers.contains(pkgName);
    }


	/**
	 * Returns null if the file cannot be parsed or has no ApplicationInfo. The source paths are
	 * set to the file so that getApplicationLabel can read the label from its resources. The
	 * result is cached under the file path, not the package name, and a failure to cache also
	 * gives null.
	 */
	public static AppInfo loadAppInfoFromApk(
			Context context, String apkFile) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkFile,
					PackageManager.GET_ACTIVITIES);
			if (pkgInfo == null) {
				return null;
			}
			AppInfo appInfo = new AppInfo();
			if (pkgInfo.applicationInfo == null) {
				return null;
			}
			pkgInfo.applicationInfo.sourceDir = apkFile;
			pkgInfo.applicationInfo.publicSourceDir = apkFile;
			appInfo.setLabel(pkgInfo.packageName);
			appInfo.setPkgName(pkgInfo.packageName);
			appInfo.setVersionName(pkgInfo.versionName);
			appInfo.setVersionCode(pkgInfo.versionCode);
			CharSequence label = pm.getApplicationLabel(pkgInfo.applicationInfo);
			appInfo.setLabel(label == null ? "" : label.toString());

			try {
				cache.put(apkFile, appInfo);
			} catch (Throwable e) {
				return null;
			}

			return appInfo;
		} catch (Throwable e) {

		}

		return null;
	}

	/**
	 * Names matched by shouldIgnore count as listed before any list is read. A which of 0 checks
	 * getBlackList(5) and a which of 1 checks getBlackList(4). Any other value leaves the list
	 * null and gives false.
	 */
	public static boolean isWhiteAppList(int which,String pkg) {	
		if(shouldIgnore(pkg))
			return true;
		String[] whiteList = null;
		try {
			switch (which) {
			case 0:
				whiteList = PullXmlUtil.getBlackList(5);
				break;
			case 1:
				whiteList = PullXmlUtil.getBlackList(4);
				break;
			}
			if (null!=whiteList && whiteList.length>0) {
				for (String item : whiteList) {
					if (item.equals(pkg)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

    /**
     * Uses plain substring tests, not prefix tests. For example, com.example.app matches, and so
     * does any name with miui anywhere in it. A null name throws NullPointerException, and
     * isWhiteAppList calls this outside its try.
     */
    public static boolean shouldIgnore(String packageName) {
        return packageName.contains("com.android") || packageName.contains("com.sec") || packageName.contains("miui")
            || packageName.contains("com.samsung") || packageName.contains("com.zte") || packageName.contains("zte.com") ||
            packageName.contains("com.mediatek") || packageName.contains("com.huawei") || packageName.contains("com.vivo") ||
            packageName.contains("com.miui") || packageName.contains("com.example") || packageName.contains("com.sprd") ||
            packageName.contains("com.bst");
    }
}
