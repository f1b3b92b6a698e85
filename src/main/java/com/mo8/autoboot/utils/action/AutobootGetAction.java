/*
 * Scans installed apps for boot-start components, sorts each app into the enabled or disabled list
 * of an AutoBootNewBean, and streams progress to a Handler using message codes from
 * SamplePagerAdapter. doBackground either replays the static cached result or runs a full scan.
 * During a scan, components already turned off are recorded in the database as DisabledAutoBoot
 * rows. On rooted devices, enabled components of apps with such a row are disabled through shell
 * commands. The static data, dirty and changeBySelf fields are shared by every instance.
 */
package com.mo8.autoboot.utils.action;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.main.apps.log.StatisticsUtil;
import com.mo8.andashi.rest.entites.CoreApp;
import com.mo8.andashi.rest.entites.DisabledAutoBoot;
import com.mo8.andashi.rest.entites.PkgInfo;
import com.mo8.andashi.utils.AppUtils;
import com.mo8.andashi.utils.DbHelper;
import com.mo8.andashi.utils.ShellUtils;
import com.mo8.autoboot.adapter.SamplePagerAdapter;
import com.mo8.autoboot.db.AutobootComponentInfo;
import com.mo8.autoboot.db.AutobootPackageInfo;
import com.mo8.autoboot.model.AutoBootNewBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutobootGetAction extends FindActionBase {
	private Context mContext;
	private PackageManager pm;
	private AutobootUtils autobootUtils;

	private List<CoreApp> coreAppList;
	private HashSet<String> ignoreSet;
	private Handler mHandler;

	private StringBuffer disablePkgs;
	private Set<String> foidSet;

	private AutoBootNewBean autoBootBean;
 
	//这个data数据相当于cache
	private static AutoBootNewBean data;
	/**
	 * Starts true so the first doBackground in the process scans. The scan path clears it, and
	 * only setDirty sets it again.
	 */
	private static boolean dirty = true;
	private DbUtils du;
	/**
	 * When set and a cache exists, the next doBackground sends the cached data without scanning,
	 * then clears both this flag and dirty.
	 */
	public static boolean changeBySelf = false;

	public AutobootGetAction(Context context, Handler mHandler) {
		this.mHandler = mHandler;
		this.mContext = context;
		pm = mContext.getPackageManager();
		autoBootBean = new AutoBootNewBean();
		du = DbHelper.getDbUtils(context);
	}

	public static void setDirty(boolean dirty) {
		AutobootGetAction.dirty = dirty;
	}

	public static AutoBootNewBean getData() {
		return data;
	}

	@Override
	public void doAction() {

	}

	/**
	 * Adds fixed package names on top of the CoreApp rows. ignoreSet must already exist, which
	 * doBackground ensures before calling this. Repeated names collapse into one entry in the
	 * HashSet.
	 */
	private void setWhiteList() {
		ignoreSet.add("com.test.root");
		ignoreSet.add("com.mo8.andashi");
		ignoreSet.add("com.mo8.appremove");
		ignoreSet.add("com.mo8.phonespeedup");
		ignoreSet.add("com.main.apps");
		ignoreSet.add("com.best.browser");
		ignoreSet.add("com.dalrarel.apps");
		ignoreSet.add("com.fun.appstore");
		// 手机浏览器
		ignoreSet.add("com.dalrarel.browser");
		// 手机桌面
		ignoreSet.add("com.dalrarel.launcher");
		// 手机壁纸
		ignoreSet.add("com.dalrarel.wallpaper");
		ignoreSet.add("com.tencent.mobileqq");
		ignoreSet.add("com.tencent.mm");
		ignoreSet.add("com.tencent.qqlite");
		ignoreSet.add("com.mo8.usbmanager");
		ignoreSet.add("com.android.launcher.ezsetup");
		ignoreSet.add("com.sohu.inputmethod.sogou");
		ignoreSet.add("com.mo8.autoboot");
		ignoreSet.add("com.mo8.andashi");
		ignoreSet.add("com.mo8.usbmanager");
		ignoreSet.add("com.miui.home");
		ignoreSet.add("com.fun.launcher");
		ignoreSet.add("com.fun.games");
	}

	@Override
	public void doBackground() {
		autobootUtils = AutobootUtils.getAutobootUtils(mContext);
		// Both cache paths end with the same AUTO_BOOT_ALL message carrying the cached bean, so
		// the receiver sees the same final message whether or not a scan ran.
		if (changeBySelf && data != null) {
			Log.v("AutoBootProcess", "自己没查");
			changeBySelf = false;
			dirty = false;
			Message msg = Message.obtain();
			msg.what = SamplePagerAdapter.AUTO_BOOT_ALL;
			msg.obj = data;
			mHandler.sendMessage(msg);
		} else if (data != null && !dirty) {
			Log.v("AutoBootProcess", "没查");
			Message msg = Message.obtain();
			msg.what = SamplePagerAdapter.AUTO_BOOT_ALL;
			msg.obj = data;
			mHandler.sendMessage(msg);
		} else {
			Log.v("AutoBootProcess", "查了");
			dirty = false;
			// AUTO_BOOT_START goes out before any database or package work. Per-app
			// AUTO_BOOT_DOING or FOID_AUTO_BOOT_DOING messages follow, then AUTO_BOOT_ALL.
			mHandler.sendEmptyMessage(SamplePagerAdapter.AUTO_BOOT_START);
			try {
				coreAppList = du.findAll(CoreApp.class);
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			// The fixed list is added even when the CoreApp query failed and returned no list.
			ignoreSet = new HashSet<String>();
			if (coreAppList != null) {
				for (CoreApp app : coreAppList) {
					ignoreSet.add(app.getPkgName());
				}
			}
			setWhiteList();

			disablePkgs = new StringBuffer();
			foidSet = new HashSet<String>();
			PackageManager pm = mContext.getPackageManager();

			ArrayList<PackageInfo> packageInfos = new ArrayList<PackageInfo>(
					AppUtils.getAllPackageInfo(mContext));
			for (PackageInfo packageInfo : packageInfos) {
				if (ignoreSet.contains(packageInfo.packageName))
					continue;
				if (AppUtils.isThisASystemPackage(pm,
						packageInfo.packageName))
					continue;
				if (AppUtils.isWhiteAppList(1, packageInfo.packageName))
					continue;
				// The Android enabled-state constants order DEFAULT and ENABLED below DISABLED. So
				// this test skips apps in the DISABLED, DISABLED_USER and DISABLED_UNTIL_USED
				// states.
				int enabledSetting = pm.getApplicationEnabledSetting(packageInfo.packageName);
				// 跳过已被停用的应用
				if (enabledSetting >= PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
					continue;
				AutobootPackageInfo autobootPackageInfo = autobootUtils
						.parsePackage(packageInfo.packageName);
				if (autobootPackageInfo == null)
					continue;

				// send limits each package to one list entry and one progress message. The first
				// component examined therefore decides which list the package lands in, while
				// later components can still queue shell work.
				boolean send = false;
				for (AutobootComponentInfo autobootComponentInfo : autobootPackageInfo
						.getComponentInfos()) {
					boolean currentflag = autobootComponentInfo
							.isCurrentlyEnabled();
					if (!currentflag) {
						// The component is already off, so the package is listed as disabled. A
						// DisabledAutoBoot row is also saved unless one exists, which the root
						// path below relies on in later scans.
						if (autoBootBean.disabledList
								.contains(autobootPackageInfo))
							continue;
						if (send)
							continue;
						autoBootBean.disabledList.add(autobootPackageInfo);
						Message msg = Message.obtain();
						msg.what = SamplePagerAdapter.FOID_AUTO_BOOT_DOING;
						msg.obj = autobootPackageInfo;
						mHandler.sendMessage(msg);
						send = true;

						try {
							PkgInfo pkgInfo = du.findFirst(Selector
									.from(PkgInfo.class)
									.where("pkgName",
											"=",
											autobootPackageInfo
													.getPackageName()));
							// With no PkgInfo row, a new DisabledAutoBoot holding a fresh PkgInfo
							// built from the package name and label is saved. This is skipped for
							// CoreApp packages and com.mo8.andashi.
							if (pkgInfo == null) {
								CoreApp coreApp = du.findFirst(Selector
										.from(CoreApp.class)
										.where("pkgName",
												"=",
												autobootPackageInfo
														.getPackageName()));
								if (null == coreApp) {
									if (!packageInfo.packageName
											.equals("com.mo8.andashi")) {
										PkgInfo newPkgInfo = new PkgInfo();
										newPkgInfo.setPkgName(autobootPackageInfo
												.getPackageName());
										newPkgInfo.setLabel(autobootPackageInfo
												.getLabel());

										DisabledAutoBoot disabledAutoBoot = new DisabledAutoBoot();
										disabledAutoBoot.setPkgInfo(newPkgInfo);
										disabledAutoBoot.setUpdateTimeStamp(System
												.currentTimeMillis());
										du.save(disabledAutoBoot);
									}
								}
							} else {
								DisabledAutoBoot disabledAutoBoot = du.findFirst(Selector
										.from(DisabledAutoBoot.class)
										.where("pkgInfoId", "=",
												pkgInfo.getId()));
								if (null == disabledAutoBoot) {
									disabledAutoBoot = new DisabledAutoBoot();
									disabledAutoBoot.setPkgInfo(pkgInfo);
									disabledAutoBoot.setUpdateTimeStamp(System
											.currentTimeMillis());
									du.save(disabledAutoBoot);
								}
							}

						} catch (DbException e) {
							e.printStackTrace();
						}
					} else {
						// An enabled component is queued for disabling only on a rooted device
						// whose database holds a DisabledAutoBoot row for the package. Any error
						// leaves disabled false, so the package counts as enabled.
						boolean disabled = false;
						if (ShellUtils.hasRooted()) {
							try {
								PkgInfo pkgInfo = du.findFirst(Selector
										.from(PkgInfo.class)
										.where("pkgName",
												"=",
												autobootPackageInfo
														.getPackageName()));
								if (null != pkgInfo) {
									DisabledAutoBoot disabledAutoBoot = du.findFirst(Selector
											.from(DisabledAutoBoot.class)
											.where("pkgInfoId", "=",
													pkgInfo.getId()));
									if (null != disabledAutoBoot) {
										// The $ in inner-class component names is escaped so the
										// shell does not expand it. Names are joined with a
										// trailing space each.
										disablePkgs.append(autobootComponentInfo
												.getComponentName().replace(
														"$", "\\$") + " ");
										disabled = true;
										foidSet.add(autobootPackageInfo.getPackageName());
									}
								}
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
						// Queuing above happens before any send check, so every enabled component
						// of a recorded package is queued, even after the package's message went
						// out.
						if (!disabled) {
							if (autoBootBean.enabledList
									.contains(autobootPackageInfo)) {
								continue;
							}
							if (send)
								continue;
							autoBootBean.enabledList.add(autobootPackageInfo);
							Message msg = Message.obtain();
							msg.what = SamplePagerAdapter.AUTO_BOOT_DOING;
							msg.obj = autobootPackageInfo;
							mHandler.sendMessage(msg);
							send = true;
							continue;
						}

						if (autoBootBean.disabledList
								.contains(autobootPackageInfo))
							continue;
						if (send)
							continue;
						autoBootBean.disabledList.add(autobootPackageInfo);
						Message msg = Message.obtain();
						msg.what = SamplePagerAdapter.FOID_AUTO_BOOT_DOING;
						msg.obj = autobootPackageInfo;
						mHandler.sendMessage(msg);
						send = true;
					}
				}
			}

			// The bean becomes the static cache before AUTO_BOOT_ALL is sent, so later calls with
			// dirty false reuse it.
			data = autoBootBean;
			Message msg = Message.obtain();
			msg.what = SamplePagerAdapter.AUTO_BOOT_ALL;
			msg.obj = data;
			mHandler.sendMessage(msg);

			// If nothing was queued, no shell work runs and the method ends after AUTO_BOOT_ALL.
			if (disablePkgs.length() == 0) {
				return;
			}
			if (foidSet.size() > 0) {
				msg = Message.obtain();
				msg.what = 0;
				// Message code 0 carries, as text, the number of distinct packages whose
				// components are being disabled.
				msg.obj = foidSet.size() + "款应用";
				mHandler.sendMessage(msg);
			}
			// The batch command is tried first. If it reports failure, each queued component gets
			// its own pm disable call. split drops the empty token left by the final space.
			if (!ShellUtils.runCmdWithoutResult("andashi_service disable "
					+ disablePkgs.toString())) {
				for (String name : disablePkgs.toString().split(" ")) {
					ShellUtils.runCmdWithoutResult("pm disable " + name);
				}
			}

			// The affected packages are recorded in statistics and then force-stopped together as
			// one space-separated string.
			String packageNames = "";
			for (String packageName : foidSet) {
				packageNames += packageName + " ";
				StatisticsUtil.getInstance().addForbidApp(packageName, true);
			}
			if (!packageNames.equals(""))
				com.mo8.autoboot.utils.AppUtils.forceStopPackage(packageNames);
		}
	}

}
