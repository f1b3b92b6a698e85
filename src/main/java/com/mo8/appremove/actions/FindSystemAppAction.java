/*
 * Scans installed packages for system apps that can be listed for removal and posts the result to
 * a handler as an AppInfo list, after which doAction sorts the adapter; preAction empties the
 * adapter first. The static coreAppNames set is filled once from CoreApp database rows and then
 * grows during every scan. Listed apps whose names are in that set are flagged as core apps, and
 * FindSystemAppActionAddOne reads the same set to skip them. When this app's own package is
 * listed, it is put at the front.
 */
package com.mo8.appremove.actions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.main.apps.App;
import com.main.apps.util.PackageUtil;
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
 * 系统应用查找、读取等操作
 */
public class FindSystemAppAction extends FindActionBase {
    private Context mContext;
    private Handler mHandler;
    protected AppSystemListAdapter adapter;
    /**
     * Fixed package names that are added to coreAppNames when found on the device; the repeated
     * add calls in the static block leave a single entry each.
     */
    public static final HashSet<String> selfAppSet = new HashSet<String>(7);
    /**
     * Shared with FindSystemAppActionAddOne; null until the first scan of either class loads it
     * from the database, and not reset afterwards in this code.
     */
    public static HashSet<String> coreAppNames;
		
    private DbUtils du;
    
    static {
        selfAppSet.add("com.test.root");
        selfAppSet.add("com.mo8.andashi");
        selfAppSet.add("com.mo8.appremove");
        selfAppSet.add("com.mo8.phonespeedup");
        selfAppSet.add("com.main.apps");
        selfAppSet.add("com.dalrarel.apps");
        selfAppSet.add("com.fengyou.games");
        selfAppSet.add("com.best.browser"); // 两个浏览器
        selfAppSet.add("com.dalrarel.browser");
        
        selfAppSet.add("com.dalrarel.launcher");
        selfAppSet.add("com.dalrarel.wallpaper");
        selfAppSet.add("com.dalrarel.game");
        selfAppSet.add("com.mo8.usbmanager");
        selfAppSet.add("com.android.launcher.ezsetup");
        selfAppSet.add("com.mo8.autoboot");
        selfAppSet.add("com.mo8.andashi");
        selfAppSet.add("com.mo8.usbmanager");
        selfAppSet.add("com.miui.home");        // 小米
    }
    
    public FindSystemAppAction(Context context, Handler handler, AppSystemListAdapter adapter) {
        this.mContext = context;
        this.mHandler = handler;
        this.adapter = adapter;
        du = DbHelper.getDbUtils(mContext);
    }

    /**
     * 进行预先设置，如清空列表
     */
    @Override
    public void preAction() {
        super.preAction();
        adapter.clearAllItem();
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
    @SuppressLint("NewApi")
	@Override
    public void doBackground() {
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        // Loaded only once per process: later calls keep the set, including names added by earlier
        // scans. A database error leaves it empty but non-null, so loading is not retried.
        if (coreAppNames == null) {
            coreAppNames = new HashSet<String>();
            try {
            	List<CoreApp> result = du.findAll(CoreApp.class);
            	if (null != result) {
            		for (CoreApp ca : result) {
            			coreAppNames.add(ca.getPkgName());
            		}
            	}
            } catch (DbException e) {
            	e.printStackTrace();
            }
        }
        Collection<PackageInfo> piList = AppUtils.getAllPackageInfo(mContext);
        PackageManager pm = mContext.getPackageManager();
        for (PackageInfo pi : piList) {
            // Since && binds tighter than ||, a package passes if it has the system flag or if it
            // is this app itself, even when this app is installed as a user app.
            if (pi.applicationInfo!=null && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 
                || App.getInstance().getPackageName().equals(pi.packageName)) {
                // Core packages can still be listed below, only flagged; e.g. a package from
                // selfAppSet that passes the later checks appears with setCoreApp(true).
                if (AppUtils.isThisASystemPackage(pm, pi.packageName)
                        || AppUtils.isWhiteAppList(0, pi.packageName) || selfAppSet.contains(pi.packageName)) {
                    coreAppNames.add(pi.packageName);
                }
                // 更新显示处理
                if (AppUtils.isEnabledPackage(mContext, pi.packageName) && !PackageUtil.isUserApp(mContext, pi.packageName)) {
                    // Without root on API 14 or later, packages for which isThisASystemPackage
                    // holds are also dropped; with root, or on older releases, they are listed and
                    // flagged as core.
                    if (!ShellUtils.hasRooted() && Build.VERSION.SDK_INT >= 14) {
                        if (!AppUtils.isThisASystemPackage(pm, pi.packageName)) {
                            AppInfo ai = AppUtils.loadAppInfo(mContext, pi.packageName);
                            // Entries with no loadable info, a zero size or a launcher are
                            // dropped, and nothing is collected while mHandler is null.
                            if (mHandler != null && ai != null && ai.getApkSize() > 0
                                    && !AppUtils.isLauncher(pm, pi.packageName)) {
                            	if (coreAppNames.contains(pi.packageName)) { 
                                	ai.setCoreApp(true); 
                                } else { 
                                	ai.setCoreApp(false); 
                                } 
                                // Inserting at index 0 keeps this app at the head of the list;
                                // every other package is appended in scan order.
                                if (App.getInstance().getPackageName().equals(ai.getPkgName())) {
                                    list.add(0, ai);
                                } else {
                                    list.add(ai);
                                }
                            }
                        }
                    } else {
                        AppInfo ai = AppUtils.loadAppInfo(mContext, pi.packageName);
                        if (mHandler != null && ai != null && ai.getApkSize() > 0
                                && !AppUtils.isLauncher(pm, pi.packageName)) {
                            if (coreAppNames.contains(pi.packageName)) { 
                            	ai.setCoreApp(true); 
                            } else { 
                            	ai.setCoreApp(false); 
                            }
                            if (App.getInstance().getPackageName().equals(ai.getPkgName())) {
                                list.add(0, ai);
                            } else {
                                list.add(ai);
                            }
                        }
                    }
                }
            }
        }
        mHandler.sendMessage(ActionMessage.obtain(0, list));
    }

}
