/*
 * Collects the apps shown in the recycle list and posts them to the handler passed in as an
 * AppInfo list. doBackground either builds AppInfo objects from the packages the system reports as
 * disabled, or maps saved SysAppUninstall rows from the app's database into AppInfo. The message
 * to the handler is the only output; the adapter is stored but not used in this class.
 */
package com.mo8.appremove.actions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.mo8.andashi.model.AppInfo;
import com.mo8.andashi.rest.entites.PkgInfo;
import com.mo8.andashi.rest.entites.SysAppUninstall;
import com.mo8.andashi.utils.AppUtils;
import com.mo8.andashi.utils.DbHelper;
import com.mo8.andashi.utils.ShellUtils;
import com.dalrarel.uninstall.adapter.AppRecycleListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用回收站应用查找、读取等操作, 未root且Android 4.0及以上直接读取系统禁用应用列表，否则从数据库读取
 */
public class FindRecycleAppAction extends FindActionBase {
    protected AppRecycleListAdapter        adapter;
    private Handler mHandler;
    private Context mContext;
    private DbUtils du;
    /**
     * Value returned by getDelayTime; 100 unless the four-argument constructor overrides it.
     */
    private int delay = 100;

    public FindRecycleAppAction(Context context, Handler handler, AppRecycleListAdapter adapter) {
        this.mContext = context;
        this.mHandler = handler;
        this.adapter = adapter;
        du = DbHelper.getDbUtils(mContext);
    }
    
    public FindRecycleAppAction(Context context, Handler handler, AppRecycleListAdapter adapter, int delay){
        this(context, handler, adapter);
        this.delay = delay;
    }

    @Override
    public void preAction() {
        super.preAction();
    }

    @Override
    public int getDelayTime() {
        return delay;
    }

    @Override
    public void doAction() {

    }

    /**
     * 获取需要回收的应用信息
     */
    @Override
    public void doBackground() {
        if (!ShellUtils.hasRooted() && Build.VERSION.SDK_INT >= 14) {
            // Packages that loadAppInfo cannot load yield null and are left out, so the list may
            // be shorter than piList.
            List<PackageInfo> piList = AppUtils.getSystemDisableList(mContext);
            List<AppInfo> list = new ArrayList<AppInfo>();
            for (PackageInfo pi : piList) {
                AppInfo ai = AppUtils.loadAppInfo(mContext, pi.packageName);
                if (ai != null) {
                    list.add(ai);
                }
            }
            // The list is sent even when empty, built by ActionMessage.obtain with 0 as the first
            // argument; with a null handler the result is dropped.
            if (list.size() >= 0 && mHandler != null) {
                mHandler.sendMessage(ActionMessage.obtain(0, list));
            }
        } else {
            try {
                List<SysAppUninstall> result = du.findAll(SysAppUninstall.class);
                List<AppInfo> list = new ArrayList<AppInfo>();
                if (null != result) {
                    for (SysAppUninstall sau : result) {
                        // Entries are rebuilt only from the stored columns, so no package-manager
                        // lookup is needed; the delete description travels in a new PkgInfo
                        // attached to the AppInfo.
                        AppInfo ai = new AppInfo();
                        ai.setPkgName(sau.getPkgName());
                        ai.setApkPath(sau.getFilePath());
                        ai.setApkSize(sau.getApkSize());
                        ai.setLabel(sau.getLabel());
                        ai.setVersionName(sau.getVersionName());
                        ai.setVersionCode(sau.getVersionCode());
                        
                        PkgInfo pi = new PkgInfo();
                        pi.setDeleteDescription(sau.getDeleteDescription());
                        ai.setPkgInfo(pi);
                        list.add(ai);
                    }
                }
  
                if (list.size() >= 0 && mHandler != null) {
                    mHandler.sendMessage(ActionMessage.obtain(0, list));
                }

            } catch (DbException e) {
                e.printStackTrace();
            }

        }

    }

}
