/*
 * Finds enabled system apps that are neither core nor already shown in the adapter, and posts only
 * these new ones to the handler as an AppInfo list; doAction then re-sorts the adapter. It relies
 * on FindSystemAppAction.coreAppNames: if that set is still null, it is loaded from CoreApp rows
 * here. Run before a full scan, it therefore excludes only database entries; run after one, it
 * also excludes the names that scan added. The adapter is not cleared first.
 */
package com.mo8.appremove.actions;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.main.apps.App;
import com.mo8.andashi.model.AppInfo;
import com.mo8.andashi.rest.entites.CoreApp;
import com.mo8.andashi.utils.AppUtils;
import com.mo8.andashi.utils.DbHelper;
import com.mo8.andashi.utils.ShellUtils;
import com.dalrarel.uninstall.adapter.AppSystemListAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * 获取新增系统可卸载应用信息
 */
public class FindSystemAppActionAddOne extends FindActionBase {
    private Context mContext;
    private Handler mHandler;
    protected AppSystemListAdapter adapter;
    private DbUtils du;
    
    public FindSystemAppActionAddOne(Context context, Handler handler, AppSystemListAdapter adapter) {
        this.mContext = context;
        this.mHandler = handler;
        this.adapter = adapter;
        du = DbHelper.getDbUtils(mContext);
    }

    @Override
    public void preAction() {
        super.preAction();
    }

    /**
     * 对结果进行处理
     */
    @Override
    public void doAction() {
        adapter.sortDefault();
    }

    /**
     * 获取系统可卸载应用信息
     */
    @Override
    public void doBackground() {
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();

        // Snapshot of package names the adapter already holds, used to filter out duplicates; e.g.
        // if it holds a and b and the scan finds a, b and c, only c is posted.
        HashSet<String> pkgSet = adapter.getAllItemsPackage();
        if (FindSystemAppAction.coreAppNames == null) {
            FindSystemAppAction.coreAppNames = new HashSet<String>();
            try {
            	List<CoreApp> result = du.findAll(CoreApp.class);
            	if (null != result) {
            		for (CoreApp ca : result) {
            			FindSystemAppAction.coreAppNames.add(ca.getPkgName());
            		}
            	}
            } catch (DbException e) {
            	e.printStackTrace();
            }
        }
			
        Collection<PackageInfo> piList = AppUtils.getAllPackageInfo(mContext);
        PackageManager pm = mContext.getPackageManager();
        for (PackageInfo pi : piList) {
            // Only packages with the system flag are considered; this app's own package is not let
            // in separately here.
            if (pi.applicationInfo!=null && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                // Core packages are skipped outright rather than listed with a core flag, so no
                // entry from this scan has setCoreApp called on it.
                if (FindSystemAppAction.coreAppNames.contains(pi.packageName)) {
                    continue;
                }
                // 更新显示处理
                if (AppUtils.isEnabledPackage(mContext, pi.packageName)) {
                    // Same split as the full scan: without root on API 14 or later, packages that
                    // isThisASystemPackage reports are left out.
                    if (!ShellUtils.hasRooted() && Build.VERSION.SDK_INT >= 14) {
                        if (!AppUtils.isThisASystemPackage(pm, pi.packageName)) {
                            AppInfo ai = AppUtils.loadAppInfo(mContext, pi.packageName);
                            if (ai != null && !pkgSet.contains(ai.getPkgName())) {
                                if (mHandler != null && ai != null && ai.getApkSize() > 0
                                        && !AppUtils.isLauncher(pm, pi.packageName)) {
                                    // This app's package, if it qualifies, goes to the front of
                                    // the new batch.
                                    if (App.getInstance().getPackageName().equals(ai.getPkgName())) {
                                        list.add(0,ai);
                                    } else {
                                        list.add(ai);
                                    }
                                }
                            }
                        }
                    } else {
                        AppInfo ai = AppUtils.loadAppInfo(mContext, pi.packageName);
                        if (ai != null && !pkgSet.contains(ai.getPkgName())) {
                            if (mHandler != null && ai != null && ai.getApkSize() > 0
                                    && !AppUtils.isLauncher(pm, pi.packageName)) {
                                if (App.getInstance().getPackageName().equals(ai.getPkgName())) {
                                    list.add(0,ai);
                                } else {
                                    list.add(ai);
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // The batch is sent even when empty.
        mHandler.sendMessage(ActionMessage.obtain(0, list));
    }

}
