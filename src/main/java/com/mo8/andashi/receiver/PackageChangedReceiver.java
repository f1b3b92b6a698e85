/*
 * Reacts to package broadcasts by updating the package cache kept in AppUtils and telling
 * registered AppChangedListeners which app was removed, added or changed. The package name comes
 * from the intent data, and its PackageInfo is looked up once; whether that lookup succeeded,
 * together with the broadcast action, picks the branch. Listeners live in one static list filled
 * through the static add, remove and clear methods. Each callback is wrapped in its own try, so an
 * exception from one listener does not stop the rest.
 */
package com.mo8.andashi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.mo8.andashi.model.AppInfo;
import com.mo8.andashi.rest.entites.SysAppUninstall;
import com.mo8.andashi.utils.AppUtils;
import com.mo8.andashi.utils.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class PackageChangedReceiver extends BroadcastReceiver {
    public static final int TYPE_REMOVED = 1;
    public static final int TYPE_ADD = 2;
    public static final int TYPE_REPLACED = 3;

    @Override
    public void onReceive(Context context, Intent intent) {

        // The data is a package URI; stripping the scheme leaves the bare name, e.g.
        // package:com.example.app gives com.example.app.
        String pkgName = intent.getDataString().replace("package:", "");

        PackageInfo pkgInfo = null;
        try {
            // Throws when the package is not installed, as after a removal; the exception is
            // caught and pkgInfo stays null, which steers the branches below.
            pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Throwable ignored) {
        }

        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            AppUtils.removePackageInfoCache(pkgName);
            // Loaded once, after the cache entry is dropped, and the same object is handed to
            // every listener.
            AppInfo appInfo = AppUtils.loadAppInfo(context, pkgName);
            if (APP_CHANGED_LISTENERs.size() > 0) {
                for (AppChangedListener listener : APP_CHANGED_LISTENERs) {
                    try {
                        listener.onAppRemoved(appInfo);
                    } catch (Throwable ignored) {
                    }
                }
            }
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            // Always true, so every add deletes any SysAppUninstall rows with this pkgName; a
            // failing delete is ignored.
            boolean isInsert = true;
            if (isInsert) {
                DbUtils du = DbHelper.getDbUtils(context);
                try {
                    du.delete(SysAppUninstall.class, WhereBuilder.b("pkgName", "=", pkgName));
                } catch (Throwable ignored) {
                }
            }
            // Without PackageInfo the cache cannot be updated in place, so PackageInfoListDirty is
            // set instead.
            if (pkgInfo == null) {
                AppUtils.PackageInfoListDirty = true;
            } else {
                AppUtils.addPackageInfoCache(pkgInfo);
            }

            if (APP_CHANGED_LISTENERs.size() > 0) {
                for (AppChangedListener listener : APP_CHANGED_LISTENERs) {
                    try {
                        // Loaded inside the try, once per listener, so a load failure skips only
                        // that listener's callback.
                        AppInfo appInfo = AppUtils.loadAppInfo(context, pkgName);
                        listener.onAppAdded(appInfo);
                    } catch (Throwable ignored) {
                    }
                }
            }
        } else {
            // Every other action lands here; with no PackageInfo the list is marked dirty and the
            // change is reported as is.
            if (pkgInfo == null) {
                AppUtils.PackageInfoListDirty = true;
                if (APP_CHANGED_LISTENERs.size() > 0) {
                    for (AppChangedListener listener : APP_CHANGED_LISTENERs) {
                        try {
                            AppInfo appInfo = AppUtils.loadAppInfo(context, pkgName);
                            listener.onAppChanged(appInfo);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            } else {
                // An enabled package is cached and reported as added, while a disabled one is
                // dropped from the cache and reported as removed.
                boolean isEnabled = AppUtils.isEnabledPackage(context, pkgName);
                if (isEnabled) {
                    AppUtils.addPackageInfoCache(pkgInfo);
                    if (APP_CHANGED_LISTENERs.size() > 0) {
                        for (AppChangedListener listener : APP_CHANGED_LISTENERs) {
                            try {
                                AppInfo appInfo = AppUtils.loadAppInfo(context, pkgName);
                                listener.onAppAdded(appInfo);
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                } else {
                    AppUtils.removePackageInfoCache(pkgName);
                    if (APP_CHANGED_LISTENERs.size() > 0) {
                        for (AppChangedListener listener : APP_CHANGED_LISTENERs) {
                            try {
                                AppInfo appInfo = AppUtils.loadAppInfo(context, pkgName);
                                listener.onAppRemoved(appInfo);
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Static, so registrations are shared by all receiver instances and stay until removed or
     * cleared.
     */
    private static final List<AppChangedListener> APP_CHANGED_LISTENERs = new ArrayList<>();

    /**
     * A listener added here gets added, removed and changed callbacks alike; adding the same one
     * twice registers it twice.
     */
    public static void addAppRemovedListener(AppChangedListener appChangedListener) {
        APP_CHANGED_LISTENERs.add(appChangedListener);
    }

    /**
     * Removes only the first occurrence when the listener was added more than once.
     */
    public static void removeAppRemovedListener(AppChangedListener appChangedListener) {
        APP_CHANGED_LISTENERs.remove(appChangedListener);
    }

    public static void clearAppRemovedListener() {
        APP_CHANGED_LISTENERs.clear();
    }

}
