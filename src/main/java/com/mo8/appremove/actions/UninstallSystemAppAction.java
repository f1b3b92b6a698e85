/*
 * Uninstalls a system app on a rooted device by disabling it through shell commands, or, when the
 * target is this app itself, by deleting its files, with an APK rename as the last fallback.
 * doBackground sets the inherited success flag step by step and, on success, updates the uninstall
 * total and saves a SysAppUninstall row. doAction then passes the flag to the base callback and
 * either removes the app from the list or shows a failure toast.
 */
package com.mo8.appremove.actions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.main.apps.App;
import com.main.apps.util.Util;
import com.mo8.andashi.model.AppInfo;
import com.mo8.andashi.rest.entites.SysAppUninstall;
import com.mo8.andashi.utils.AppUtils;
import com.mo8.andashi.utils.DbHelper;
import com.mo8.andashi.utils.FileUtils;
import com.mo8.andashi.utils.SharedPrefreUtils;
import com.mo8.andashi.utils.ShellUtils;
import com.mo8.andashi.view.ToastUtils;
import com.dalrarel.apps.R;
import com.dalrarel.uninstall.adapter.AppSystemListAdapter;

import java.io.File;

/**
 * 卸载系统应用
 */
public class UninstallSystemAppAction extends UninstallActionBase {

	private Context mContext;
	private Handler mHandler;
	private DbUtils du;
	private AppSystemListAdapter adapter;

	public UninstallSystemAppAction(Context context, Handler handler, AppInfo appInfo, AppSystemListAdapter adapter) {
		mContext = context;
        mHandler = handler;
		this.appInfo = appInfo;
		this.adapter = adapter;

		du = DbHelper.getDbUtils(mContext);
	}

	@Override
	public int getDelayTime() {
		return 0;
	}

	@Override
	public void doAction() {
		super.doAction();

        // success stays false on an unrooted device, since doBackground sets it only inside the
        // root check.
        if (!success) {
            ToastUtils.showAnToast(mContext, appInfo.getLabel()+mContext.getString(R.string.uninstall_failure));
        } else {
            adapter.removeItem(appInfo);
            adapter.notifyDataSetChanged();
        }
	}

	@Override
	public void doBackground() {
		if (ShellUtils.hasRooted()) {
            String cmdHead = "";
			// 小米5.0及以上系统，命令前设置LD_LIBRARY_PATH
            if (Util.getBrandName().contains("Xiaomi") && Build.VERSION.SDK_INT >= 21) {
                cmdHead = "export LD_LIBRARY_PATH=/system/lib64 && ";
            }
            // For any package other than this app, removal means disabling: pm disable, then
            // andashi_service disable, then hideapi_hook, each tried only when the previous one
            // failed.
            if(!App.getInstance().getPackageName().equals(appInfo.getPkgName())) {
                ShellUtils.runCmdWithoutResult("andashi_service "+ "force-stop " + appInfo.getPkgName());
                success = ShellUtils.runCmdWithoutResult(cmdHead + "pm disable "+ appInfo.getPkgName());
                if (!success) {
                    success = ShellUtils.runCmdWithoutResult("andashi_service disable "+ appInfo.getPkgName());
                }
                if (!success) {
                    success = ShellUtils.runCmdWithoutResult(cmdHead + "hideapi_hook disable,"
                            + appInfo.getPkgName());
                }
            } else {
                // 卸载自身：直接删除相关文件
                if (!TextUtils.isEmpty(appInfo.getDexPath())) {
                    // This app is removing itself: its dex, data, lib and cache paths, its APK and
                    // the path from AppUtils.getSelfPath are deleted, ignoring results.
                    FileUtils.rm(appInfo.getDexPath());
                }
                if (!TextUtils.isEmpty(appInfo.getDataPath())) {
                    FileUtils.rm(appInfo.getDataPath());
                }
                if (!TextUtils.isEmpty(appInfo.getLibPath())) {
                    FileUtils.rm(appInfo.getLibPath());
                }
                if (!TextUtils.isEmpty(appInfo.getDalvikCachePath())) {
                    FileUtils.rm(appInfo.getDalvikCachePath());
                }
                if (!TextUtils.isEmpty(appInfo.getApkPath())) {
                    FileUtils.rm(appInfo.getApkPath());
                    FileUtils.rm(AppUtils.getSelfPath(mContext));
                }
                // If the package is still registered, sourceDir under /system/ is deleted after a
                // read-write remount and under /data/ goes through pm uninstall; other prefixes
                // leave success unchanged, and an unknown package throws and is caught.
                try {
                    PackageManager pm = mContext.getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(appInfo.getPkgName(), 0);
                    if (pi.applicationInfo != null) {
                        String path = pi.applicationInfo.sourceDir;
                        String cmd = "";
                        if (!TextUtils.isEmpty(path)) {
                            if (path.startsWith("/system/")) {
                                cmd = "mount -o remount,rw /system && rm -r " + path;
                            } else if (path.startsWith("/data/")) {
                                cmd = "pm uninstall "+ appInfo.getPkgName();
                            }
                            if (!TextUtils.isEmpty(cmd)) {
								success = ShellUtils.runCmdWithoutResult(cmd);
								if (!success) {
									File file = new File(path);
									success = !file.exists();
								}
                            }
                        }
                    }
                } catch (final Exception e) {
                }
                // If the files could not be removed, fall back to disabling the app.
                if (!success){
                    success = ShellUtils.runCmdWithoutResult(cmdHead +"pm disable "+ appInfo.getPkgName());
                    if(!success){
                        success = ShellUtils.runCmdWithoutResult("andashi_service disable "+ appInfo.getPkgName());
                    }
                }
            }
			// Last fallback for both branches: append .hk, e.g. /system/app/Foo.apk becomes
			// /system/app/Foo.apk.hk, and store the new path so the saved record points at the
			// renamed file that RemoveSystemAppAction later restores.
			if (!success){
				String apkPath = appInfo.getApkPath();
				String apkRename = apkPath + ".hk";
				success= FileUtils.mv(apkPath, apkRename);
				if(success){
                    appInfo.setApkPath(apkRename);
                }
			}

			if (success) {
				SharedPrefreUtils.setTotalUninstall(mContext, appInfo.getApkSize());

                // The row keeps the label, versions, size and current APK path, which may end in
                // .hk, plus the delete description only when pkgInfo is set.
                SysAppUninstall sysAppUninstall = new SysAppUninstall();
                sysAppUninstall.setLabel(appInfo.getLabel());
                sysAppUninstall.setPkgName(appInfo.getPkgName());
                sysAppUninstall.setFilePath(appInfo.getApkPath());
                sysAppUninstall.setApkSize(appInfo.getApkSize());
                sysAppUninstall.setVersionCode(appInfo.getVersionCode());
                sysAppUninstall.setVersionName(appInfo.getVersionName());
                if (appInfo.getPkgInfo() != null) {
                    sysAppUninstall.setDeleteDescription(appInfo.getPkgInfo().getDeleteDescription());
                }

				try{
					// A save failure is only printed and does not undo success.
					du.save(sysAppUninstall);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	}


}
