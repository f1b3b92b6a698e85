/*
 * Provides one shared xUtils DbUtils handle for the database file temp in the app's files
 * directory, seeding the file on first use from an asset of the same name. The handle is opened at
 * schema version 14. On an upgrade, the PkgInfo, CoreApp and SysAppUninstall tables are rebuilt on
 * a background thread from rows read through DbTemp, which is deleted afterwards. recycleApps uses
 * AppUtils' package cache and root shell commands to re-enable components and packages, then
 * clears the matching records.
 */
package com.mo8.andashi.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.util.LogUtils;
import com.main.apps.App;
import com.mo8.andashi.rest.entites.CoreApp;
import com.mo8.andashi.rest.entites.DisabledAutoBoot;
import com.mo8.andashi.rest.entites.PkgInfo;
import com.mo8.andashi.rest.entites.SysAppUninstall;
import com.mo8.autoboot.db.AutobootComponentInfo;
import com.mo8.autoboot.db.AutobootPackageInfo;
import com.mo8.autoboot.utils.action.AutobootUtils;
import com.dalrarel.uninstall.utils.DbTemp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DbHelper {
    /**
     * Serves as both the asset name and the database file name, so the two must match.
     */
    private static final String db_name = "temp";

    private static File db_path;
    private static DbUtils instance;
    /**
     * Guards the one-time asset copy. It is set even when the copy fails, so a failed copy is not
     * retried within the process.
     */
    private static boolean inited = false;

    public synchronized static DbUtils getDbUtils(final Context context) {
        if (instance != null) {
            // Each return turns transactions on for the shared handle.
            instance.configAllowTransaction(true);
            return instance;
        }

        if (!inited) {
            db_path = context.getFilesDir();
            File dbFile = new File(db_path + "/" + db_name);
            // A file that already exists, including one left by an earlier run, is kept as is.
            if (!dbFile.exists()) {
                // Copy the bundled database from assets on first use
                BufferedInputStream in = null;
                BufferedOutputStream out = null;
                try {
                    if (!db_path.exists()) {
                        db_path.mkdirs();
                    }

                    in = new BufferedInputStream(context.getAssets().open(db_name));
                    out = new BufferedOutputStream(new FileOutputStream(dbFile, false));
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                } catch (Throwable ex) {
                    LogUtils.e(ex.getMessage(), ex);
                    dbFile.delete();// 不留下复制了一半的数据库
                } finally {
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(out);
                }
            }

            inited = true;
        }

        // The listener receives the file's stored version and 14; only an increase starts the
        // table rebuild.
        instance = DbUtils.create(context, db_path.getPath(), db_name, 14, new DbUtils.DbUpgradeListener() {

            @Override
            public void onUpgrade(final DbUtils db, int oldVersion, int newVersion) {
                if (newVersion > oldVersion) {
                	AndashiEnviroment.init(App.getInstance().getApplicationContext());
                    // The rebuild runs on its own thread, so getDbUtils returns while the three
                    // tables may still be being dropped and refilled.
                    new Thread(

                    new Runnable() {

                        @Override
                        public void run() {
                            try {
                                db.configAllowTransaction(true);

                            	 // Each table's rows are read from DbTemp before the table is
                            	 // dropped, so they survive the schema change. If any step throws,
                            	 // the later tables are not touched, and DbTemp is still deleted
                            	 // in finally.
                            	 List<PkgInfo> tempPkgInfo = DbTemp.getDbUtils(context).findAll(PkgInfo.class);
                                 db.dropTable(PkgInfo.class);
                                 db.createTableIfNotExist(PkgInfo.class);
                                 db.saveAll(tempPkgInfo);
                                 
                                 List<CoreApp> tempCore = DbTemp.getDbUtils(context).findAll(CoreApp.class);
                                 db.dropTable(CoreApp.class);
                                 db.createTableIfNotExist(CoreApp.class);
                                 db.saveAll(tempCore);
                                 
                                 List<SysAppUninstall> tempSysAppUninstall = DbTemp.getDbUtils(context).findAll(SysAppUninstall.class);
                                 db.dropTable(SysAppUninstall.class);
                                 db.createTableIfNotExist(SysAppUninstall.class);
                                 db.saveAll(tempSysAppUninstall);

                                ShellUtils.hasRooted();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }finally {
                            	 DbTemp.deleteDbTempUtils();
                            }
                         
                        }
                    }

                    ).start();
                }
            }
        });
        instance.configAllowTransaction(true);
        return instance;
    }

    /**
     * Collects every autoboot component name of each cached package, plus the names of packages
     * that are disabled. It then re-enables both groups through shell commands and clears the
     * matching tables only when the commands report success.
     */
    private static void recycleApps(Context mContext, DbUtils db) {
        try {
            String cmd = "";
            final PackageManager mPm = mContext.getPackageManager();
            Collection<PackageInfo> allPackages = AppUtils.getAllPackageInfo(mContext);
            AutobootUtils autobootUtils = AutobootUtils.getAutobootUtils(App.getInstance().getApplicationContext());
            List<String> names = new ArrayList<String>();
            for (PackageInfo packageInfo : allPackages) {
                AutobootPackageInfo autobootPackageInfo = autobootUtils.parsePackage(packageInfo.packageName);
                if (autobootPackageInfo != null) {
                    for (AutobootComponentInfo autobootComponentInfo : autobootPackageInfo.getComponentInfos()) {
                        names.add(autobootComponentInfo.getComponentName());
                    }
                }

                int packageNameEnabledSetting = mPm.getApplicationEnabledSetting(packageInfo.packageName);
                // DISABLED and the higher states DISABLED_USER and DISABLED_UNTIL_USED all pass
                // this test. Names are joined with trailing spaces into one argument list.
                if (packageNameEnabledSetting >= PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    cmd += packageInfo.packageName + " ";
                }
            }

            StringBuffer stringb = new StringBuffer();
            for (int i = 0; i < names.size(); i++) {
                // Dollar signs, as in nested class names such as a.B$C, are escaped so that the
                // shell does not expand them.
                stringb.append(names.get(i).replace("$", "\\$") + " ");
            }
            boolean result = ShellUtils.runCmdWithoutResult("andashi_service enable " + stringb.toString());
            if (!result) {
                // On batch failure, each component is enabled one by one with pm enable, but only
                // the batch result decides whether DisabledAutoBoot is cleared.
                for (String name : stringb.toString().split(" ")) {
                    ShellUtils.runCmdWithoutResult("pm enable " + name);
                }
            }

            if (result) {
                db.dropTable(DisabledAutoBoot.class);
                db.createTableIfNotExist(DisabledAutoBoot.class);
            }

            result = false;
            if (!TextUtils.isEmpty(cmd)) {
                // Packages get the same two-step attempt, except that the fallback is a single pm
                // enable with the whole list. SysAppUninstall is emptied only if one of these two
                // commands reports success.
                result = ShellUtils.runCmdWithoutResult("andashi_service enable " + cmd);
                if (!result) {
                    result = ShellUtils.runCmdWithoutResult("pm enable " + cmd);
                }
            }

            if (result) {
                db.deleteAll(SysAppUninstall.class);
            }
        } catch (Exception e) {
        }
    }
}
