/*
 * Permanently removes a system app that was earlier disabled or renamed, using root shell commands
 * and file deletion. doBackground tries several removal routes in turn, each setting the inherited
 * success flag, and checks through PackageManager whether the package remains. doAction then
 * passes that flag to the base callback and either drops the app from both adapters or shows a
 * failure toast. On success the SysAppUninstall row saved for the package is deleted.
 */
package com.mo8.appremove.actions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.main.apps.entity.SettingInfo;
import com.mo8.andashi.model.AppInfo;
import com.mo8.andashi.rest.entites.SysAppUninstall;
import com.mo8.andashi.utils.DbHelper;
import com.mo8.andashi.utils.FileUtils;
import com.mo8.andashi.utils.ShellUtils;
import com.mo8.andashi.view.ToastUtils;
import com.dalrarel.apps.R;
import com.dalrarel.uninstall.adapter.AppRecycleListAdapter;
import com.dalrarel.uninstall.adapter.AppSystemListAdapter;

import java.io.File;

/**
 * 彻底移除已卸载（禁用）的系统应用
 */
public class RemoveSystemAppAction extends UninstallActionBase {

    private Context mContext;
    private DbUtils du;
    /**
     * Either adapter may be null; doAction only updates the ones that were passed in.
     */
    AppRecycleListAdapter recycleAdapter;
    AppSystemListAdapter systemAdapter;

    public RemoveSystemAppAction(Context context,AppInfo appInfo,AppRecycleListAdapter recycleAdapter,AppSystemListAdapter systemAdapter) {
        mContext = context;
        this.appInfo = appInfo;
        this.recycleAdapter = recycleAdapter;
        this.systemAdapter = systemAdapter;

        du = DbHelper.getDbUtils(mContext);
    }

    @Override
    public int getDelayTime() {
        return 0;
    }

    @Override
    public void doAction() {
        super.doAction();

        // success starts false and is set only in doBackground, so on an unrooted device the
        // failure toast shows.
        if (success){
            if(recycleAdapter!=null)
            {
                recycleAdapter.removeItem(appInfo);
                recycleAdapter.notifyDataSetChanged();
            }
            if(systemAdapter!=null)
            {
                systemAdapter.removeItem(appInfo);
                systemAdapter.notifyDataSetChanged();
            }
        }else {
            ToastUtils.showAnToast(mContext, appInfo.getLabel()+mContext.getString(R.string.remove_failure));
        }
    }

    @Override
    public void doBackground() {
        // 已经Root
        if (ShellUtils.hasRooted()) {
            // With the isDeleteDisableApp setting off, no files are touched and the removal counts
            // as successful, which still clears the stored record below.
            if (SettingInfo.getInstance().isDeleteDisableApp) {
                // /system/分区直接删除
                String apkPath = appInfo.getApkPath();
                // APKs under /system/ are deleted directly, with pm uninstall as the second route;
                // the enable, uninstall and sourceDir steps of the other branch are skipped.
                if (apkPath.startsWith("/system/")) {
					success = FileUtils.rm(apkPath);

					if (!success) {
						success = ShellUtils.runCmdWithoutResult("pm uninstall "+ appInfo.getPkgName());
					}
                } else {
                    // UninstallSystemAppAction renames APKs by appending .hk; here every .hk is
                    // stripped, e.g. /data/app/Foo.apk.hk becomes /data/app/Foo.apk, and a
                    // successful move skips pm enable.
                    if (apkPath.contains(".hk")) {
                        // 修改文件名
                        String apkRename = apkPath.replace(".hk", "");
                        success = FileUtils.mv(apkPath, apkRename);
                    }
                    // 第一步：打开已禁用应用
                    if (!success) {
                        success = ShellUtils.runCmdWithoutResult("pm enable "+ appInfo.getPkgName());
                    }
                    // 下面为卸载动作
                    try {
                        // The pauses give the preceding commands time to take effect; an
                        // interrupted sleep is ignored.
                        Thread.sleep(1200);
                    } catch (Throwable e) {
                    }
                    // These two commands run whatever the earlier result, and their return values
                    // are not kept.
                    ShellUtils.runCmdWithoutResult("andashi_service "+ "force-stop " + appInfo.getPkgName());
                    ShellUtils.runCmdWithoutResult("pm uninstall "+ appInfo.getPkgName());
                    try {
                        Thread.sleep(500);
                    } catch (Throwable e) {
                    }
                    try {
                        // If the package is still known, its current sourceDir is deleted;
                        // getPackageInfo throws for a missing package, which is caught and leaves
                        // success unchanged.
                        PackageManager pm = mContext.getPackageManager();
                        PackageInfo pi = pm.getPackageInfo(appInfo.getPkgName(), 0);
                        if (pi.applicationInfo != null) {
                            success = FileUtils.rm(pi.applicationInfo.sourceDir);
                        }
                    } catch (Throwable e) {
                    }
                }
                // 下面为在设备非/system/目录安装路径进行删除
                if (!TextUtils.isEmpty(appInfo.getDexPath())) {
                    // Leftover paths are removed on both branches; their results do not affect
                    // success.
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
                }// 检测是否卸载成功
                // If PackageManager still reports the package, its sourceDir picks the command:
                // /system/ remounts read-write and deletes, /data/ runs pm uninstall, and any
                // other prefix runs nothing.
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
                                // A failed command still counts as success when the file no longer
                                // exists.
                                if (!success) {
                                    File file = new File(path);
                                    success = !file.exists();
                                }
                            }
                        }
                    }
                } catch (final Exception e) {
                }
                // 尝试禁用应用
                if (!success) {
                    // As a last resort the app is force-stopped and disabled, through
                    // andashi_service and then pm disable; either succeeding counts as success.
                    ShellUtils.runCmdWithoutResult("andashi_service "+ "force-stop " + appInfo.getPkgName());
                    success = ShellUtils.runCmdWithoutResult("andashi_service disable "+ appInfo.getPkgName());
                    if (!success) {
                        success = ShellUtils.runCmdWithoutResult("pm disable "+ appInfo.getPkgName());
                    }
                }
            } else {
                // 未开启删除已禁用应用，直接视为成功
                success = true;
            }
            if (success) {
                try {
                    AppInfo info=new AppInfo();
                    info.setPkgName(appInfo.getPkgName());
                    info.setVersionName(appInfo.getVersionName());
                    info.setVersionCode(appInfo.getVersionCode());
                    info.setFirstInstallTime(appInfo.getFirstInstallTime());

                    // Deletes the row whose pkgName matches, the record UninstallSystemAppAction
                    // saves; a database error is only printed.
                    du.delete(SysAppUninstall.class, WhereBuilder.b("pkgName", "=", appInfo.getPkgName()));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
