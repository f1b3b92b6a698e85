/*
 * For a newly installed package, queryAndDis uses the local database to decide whether to switch
 * off its autoboot components. It does so when the package is in neither the PkgInfo nor the
 * CoreApp table, when it already has a disabled entry, or when its suggestion is forbid or
 * obstinate and it has no whitelist entry. Components are disabled through shell commands, then
 * the package is force-stopped, counted in statistics and announced by a toast posted through
 * handler. Observers sit in a static list shared by all receiver instances.
 */
package com.mo8.autoboot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.main.apps.log.StatisticsUtil;
import com.mo8.andashi.rest.entites.CoreApp;
import com.mo8.andashi.rest.entites.DisabledAutoBoot;
import com.mo8.andashi.rest.entites.PkgInfo;
import com.mo8.andashi.rest.entites.WhiteAutoBoot;
import com.mo8.andashi.utils.DbHelper;
import com.mo8.andashi.utils.ShellUtils;
import com.mo8.autoboot.db.AutobootComponentInfo;
import com.mo8.autoboot.db.AutobootPackageInfo;
import com.mo8.autoboot.model.AppInfo;
import com.mo8.autoboot.utils.AppObserver;
import com.mo8.autoboot.utils.AppUtils;
import com.mo8.autoboot.utils.action.AutobootGetAction;
import com.mo8.autoboot.utils.action.AutobootUtils;
import com.mo8.autoboot.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes package add, remove and other changes on to the registered observers, then marks the
 * cached package and autoboot data as dirty. A newly added package goes through queryAndDis on a
 * thread of its own.
 */
public class PackageChangedReceiver extends BroadcastReceiver {

	private DbUtils du;
	private Context mContext;
	/**
	 * Static, so observers added through addAppRemovedListener are reached by every receiver
	 * instance until clearAppRemovedListener empties the list.
	 */
	private static final List<AppObserver> APP_CHANGED_LISTENERs = new ArrayList<AppObserver>();
	private String packageName;
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		
		// For data "package:com.example.a", both this and packageName become "com.example.a".
		String pkgName = intent.getDataString().replace("package:", "");
		du = DbHelper.getDbUtils(mContext);
		packageName = intent.getData().getSchemeSpecificPart();
		
		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			if (APP_CHANGED_LISTENERs.size() > 0) {
				// AppInfo is loaded again for each observer, and a failure in the load or the
				// callback is swallowed, so the remaining observers are still called.
				for (final AppObserver appChangedListener : APP_CHANGED_LISTENERs) {
					try {
						AppInfo appInfo = AppUtils.loadAppInfo(mContext,pkgName);
						appChangedListener.onAppRemoved(appInfo);
					} catch (Throwable throwable) {
					}
				}
			}
		} 
        
        else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
        	if (APP_CHANGED_LISTENERs.size() > 0) {
				for (final AppObserver appChangedListener : APP_CHANGED_LISTENERs) {
					try {
						AppInfo appInfo = AppUtils.loadAppInfo(mContext,pkgName);
						appChangedListener.onAppAdded(appInfo);
					} catch (Throwable throwable) {
					}
				}
			}
		} else {
			if (APP_CHANGED_LISTENERs.size() > 0) {
				for (final AppObserver appChangedListener : APP_CHANGED_LISTENERs) {
					try {
						AppInfo appInfo = AppUtils.loadAppInfo(mContext,pkgName);
						appChangedListener.onAppChanged(appInfo);
					} catch (Throwable throwable) {
					}
				}
			}
		}
		
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ){
			// The shared package list is flagged stale only on add and remove; replaced and
			// changed packages only mark the autoboot data dirty.
			com.mo8.andashi.utils.AppUtils.PackageInfoListDirty = true;
			//标记为脏。新安装
			AutobootGetAction.setDirty(true);
			AutobootGetAction.changeBySelf = false;
			Log.d("PackageInstallReceiver", packageName + "包添加");
			// Database reads and shell commands in queryAndDis run on a separate thread, because
			// onReceive runs on the main thread.
			new Thread() {
				@Override
				public void run() {
					queryAndDis(mContext, packageName);
				}
			}.start();
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) ){
			Log.d("PackageInstallReceiver", packageName + "包修改");
			//标记为脏。包替换
			AutobootGetAction.setDirty(true);
			AutobootGetAction.changeBySelf = false;
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) ){
			//删除
			com.mo8.andashi.utils.AppUtils.PackageInfoListDirty = true;
			//标记为脏。包移除
			AutobootGetAction.setDirty(true);
			AutobootGetAction.changeBySelf = false;
			Log.d("PackageInstallReceiver", packageName + "包移除");
		} else if (Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {
			//修改
			AutobootGetAction.setDirty(true);
			Log.d("PackageInstallReceiver", packageName + "包变化");
		}
	}
	
	public static void addAppRemovedListener(final AppObserver appChangedListener) {
		APP_CHANGED_LISTENERs.add(appChangedListener);
	}
	public static void clearAppRemovedListener() {
		APP_CHANGED_LISTENERs.clear();
	}


	/**
	 * A Handler built without a looper binds to the thread that constructs the receiver, so the
	 * toast sent from the worker thread is shown on that thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A null label yields no toast.
			if(msg.obj!=null){				
				ToastUtils.showToastInstallForbid(mContext, "自启管理已禁止“"+msg.obj+"”自启");
			}
		}
	};
	
	
	/**
	 * Does nothing when parsePackage returns null or the device is not rooted; otherwise it
	 * collects the component names to disable into one space-separated string.
	 */
	private void queryAndDis(Context context, String pkgName) {
		// 解析自启Receiver并禁用
		AutobootUtils autobootUtils = AutobootUtils
				.getAutobootUtils(context);
		AutobootPackageInfo packageInfo = autobootUtils
				.parsePackage(pkgName);
		if (packageInfo != null) {
			StringBuffer disablePkgs = new StringBuffer();
			if (ShellUtils.hasRooted()) {
					try {
						PkgInfo pkg = du.findFirst(Selector.from(PkgInfo.class)
								.where("pkgName", "=", pkgName));
						// A package unknown to PkgInfo is saved as disabled, with its package name
						// as label, unless the CoreApp table lists it.
						if (pkg == null) {// 数据库中无该包信息
							if (du.findFirst(Selector.from(CoreApp.class)
									.where("pkgName", "=", pkgName)) == null) {
								pkg = new PkgInfo();
								pkg.setPkgName(pkgName);
								pkg.setLabel(pkgName);
								DisabledAutoBoot disabledAutoBoot = new DisabledAutoBoot();
								disabledAutoBoot.setPkgInfo(pkg);
								disabledAutoBoot
										.setUpdateTimeStamp(System
												.currentTimeMillis());
								// 保存在已禁数据库
								du.save(disabledAutoBoot);
								for (AutobootComponentInfo autobootComponentInfo : packageInfo
										.getComponentInfos()) {
									// Each name gets "$" escaped for the shell, so "com.a.B$Boot"
									// is passed as "com.a.B\$Boot".
									disablePkgs
											.append(autobootComponentInfo
													.getComponentName().replace(
															"$", "\\$")
													+ " ");
								}
							}
						} else {
							DisabledAutoBoot disabledApp = du
									.findFirst(Selector.from(
											DisabledAutoBoot.class).where(
											"pkgInfoId", "=", pkg.getId()));
							// An existing disabled entry means the components are disabled again,
							// without saving a new row.
							if (disabledApp != null) {
								for (AutobootComponentInfo autobootComponentInfo : packageInfo
										.getComponentInfos()) {
									disablePkgs
											.append(autobootComponentInfo
													.getComponentName().replace(
															"$", "\\$")
													+ " ");
								}
							} else {
								// Suggestion values other than forbid or obstinate leave the
								// package's components alone.
								if (pkg.isSuggestDisableAutoBoot() == AutobootPackageInfo.AOTO_FORBID || pkg.isSuggestDisableAutoBoot() == AutobootPackageInfo.AOTO_OBSTINATE) {
									WhiteAutoBoot whiteAutoBoot = du
											.findFirst(Selector.from(
													WhiteAutoBoot.class)
													.where("pkgInfoId", "=",
															pkg.getId()));
									// A whitelist entry wins over the suggestion and nothing is
									// disabled.
									if (whiteAutoBoot == null) {
										DisabledAutoBoot disabledAutoBoot = new DisabledAutoBoot();
										disabledAutoBoot.setPkgInfo(pkg);
										disabledAutoBoot
												.setUpdateTimeStamp(System
														.currentTimeMillis());
										// 保存在已禁数据库
										du.save(disabledAutoBoot);
										for (AutobootComponentInfo autobootComponentInfo : packageInfo
												.getComponentInfos()) {
											disablePkgs
													.append(autobootComponentInfo
															.getComponentName()
															.replace("$", "\\$")
															+ " ");
										}
									}
								}
							}
						}
					} catch (Throwable throwable) {
						// Names gathered before a failure are still disabled below.
						throwable.printStackTrace();
					}
				// An empty buffer means a core, whitelisted or unsuggested package, so nothing
				// more happens.
				if (disablePkgs != null && disablePkgs.length() > 0) {
					boolean result = ShellUtils
							.runCmdWithoutResult("andashi_service disable "
									+ disablePkgs.toString());
					// If the single andashi_service call reports failure, each component falls
					// back to its own "pm disable"; split drops the trailing empty piece, so "a b
					// " yields two commands.
					if (!result) {
						for (String com : disablePkgs.toString().split(" ")) {
							ShellUtils
									.runCmdWithoutResult("pm disable "
											+ com);
						}
					}
					if(packageInfo!=null){						
						AppUtils.forceStopPackage(packageInfo.getPackageName());
					}
					//统计自动禁止自启
					StatisticsUtil.getInstance().addForbidApp(pkgName, true);
					handler.sendMessage(handler.obtainMessage(0, packageInfo.getLabel()));
				}
			}
		}
	}
}
