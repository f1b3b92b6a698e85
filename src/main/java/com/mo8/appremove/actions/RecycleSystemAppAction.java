/*
 * Restores one recycled system app using root and updates the recycle list. doBackground tries to
 * bring the package back and, if that works, deletes its SysAppUninstall row, so the
 * database-backed recycle list no longer shows it. doAction then removes the item from the adapter
 * or shows a failure toast, depending on the inherited success flag that doBackground sets.
 */
package com.mo8.appremove.actions;

import android.content.Context;
import android.os.Build;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.main.apps.util.Util;
import com.mo8.andashi.model.AppInfo;
import com.mo8.andashi.rest.entites.SysAppUninstall;
import com.mo8.andashi.utils.DbHelper;
import com.mo8.andashi.utils.FileUtils;
import com.mo8.andashi.utils.ShellUtils;
import com.mo8.andashi.view.ToastUtils;
import com.dalrarel.apps.R;
import com.dalrarel.uninstall.adapter.AppRecycleListAdapter;

/**
 * 回收应用操作
 */
public class RecycleSystemAppAction extends UninstallActionBase {
    private Context mContext;
    private AppRecycleListAdapter adapter;
    private DbUtils du;

    public RecycleSystemAppAction(Context context, AppInfo ai, AppRecycleListAdapter adapter) {
        this.mContext = context;
        this.appInfo = ai;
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
        if (success) {
            adapter.removeItem(appInfo);
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.showAnToast(mContext, appInfo.getLabel() + mContext.getString(R.string.recycle_failure));
        }
    }

    /**
     * 回收应用
     */
    @Override
    public void doBackground() {
        // Without root nothing is attempted, and success keeps whatever value it already had.
        if (ShellUtils.hasRooted()) {
            StringBuilder cmd = new StringBuilder();
            
            // On Xiaomi devices at API 21 or later, the shell commands are prefixed so they run
            // with /system/lib64 as the library path.
            if (Util.getBrandName().contains("Xiaomi")) {
            	if(Build.VERSION.SDK_INT >= 21){
            		cmd.append("export LD_LIBRARY_PATH=/system/lib64").append(" && ");
            	}
            }
                    
            String apkPath = appInfo.getApkPath();
            // A recycled APK may carry a .hk marker in its path; moving the file to the path with
            // every .hk removed restores it, e.g. Foo.apk.hk becomes Foo.apk.
            if (apkPath.contains(".hk")) {
            	String newApkPath = apkPath.replace(".hk", "");
            	success = FileUtils.mv(apkPath, newApkPath);
            }
            
            // When success is still false after the rename step, three enable commands are tried
            // in turn, each only if the previous one failed: pm enable, andashi_service enable,
            // then hideapi_hook enable.
            if (!success) {
            	cmd.append("pm enable ").append(appInfo.getPkgName());
            	success = ShellUtils.runCmdWithoutResult(cmd.toString());
            	
            	if (!success){
            		success = ShellUtils.runCmdWithoutResult("andashi_service enable " + appInfo.getPkgName());
            	}
            	if (!success){
            		// The builder still holds the pm enable command, so it is cleared and the
            		// library-path prefix is added again before the last attempt.
            		cmd.setLength(0);
            		if (Util.getBrandName().contains("Xiaomi") && Build.VERSION.SDK_INT >= 21){
            		    cmd.append("export LD_LIBRARY_PATH=/system/lib64").append(" && ");
            		}
            		
            		cmd.append("hideapi_hook enable,").append(appInfo.getPkgName());
            		success = ShellUtils.runCmdWithoutResult(cmd.toString());
            	}
            }

            if (success) {
                try {
                    // Rows are matched by package name, so every saved row for this package is
                    // removed.
                    du.delete(SysAppUninstall.class, WhereBuilder.b("pkgName", "=", appInfo.getPkgName()));
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
