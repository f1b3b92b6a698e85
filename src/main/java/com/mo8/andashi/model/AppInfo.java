/*
 * Holds one app's label, package, version, sizes and file paths, plus list state such as the
 * checked flag. setApkPath derives the apk size and, where the files exist, the odex and
 * dalvik-cache paths, so those getters return null until it is given a real file. Equality and the
 * hash use only the package name, so a set keeps one entry per package.
 */
package com.mo8.andashi.model;

import android.text.TextUtils;

import com.mo8.andashi.rest.entites.PkgInfo;

import java.io.File;

/**
 * An installed (or recycled) app as the uninstall manager and the recycle bin show it. Two AppInfo
 * objects are equal when their package names are equal.
 */
public class AppInfo {

	private String label;// 应用名
	private String appSize;// 应用大小
	private String pkgName;// 包名
	private String versionName; // 版本名
	private int versionCode; // 版本号
	private boolean checked;
	private boolean coreApp;
	private boolean haveAd;
	private String apkPath;
	private long apkSize;
	private String dexPath;
	private String dalvikCachePath;
	private String dataPath;
	private String libPath;
	private long firstInstallTime;
	/**
	 * Set to the creation time in milliseconds, so objects built earlier get a smaller value;
	 * nothing in this class changes it afterwards.
	 */
	public long defaultOrder = System.currentTimeMillis();
	private PkgInfo pkgInfo;

	public String getAppSize() {
		return appSize;
	}

	public PkgInfo getPkgInfo() {
		return pkgInfo;
	}

	public void setPkgInfo(PkgInfo pkgInfo) {
		this.pkgInfo = pkgInfo;
	}

	public String getLabel() {
		// Never returns null, so NameComparator can hand labels straight to its Collator.
		return label == null ? "" : label;
	}

	public void setLabel(String label) {
		// A null label is ignored and the earlier value kept; any other label is stored trimmed.
		if (label != null) {
			this.label = label.trim();
		}
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isCoreApp() {
		return coreApp;
	}

	public void setCoreApp(boolean coreApp) {
		this.coreApp = coreApp;
	}

	public boolean isHaveAd() {
		return haveAd;
	}

	public String getApkPath() {
		return apkPath;
	}

	/**
	 * Also takes the size from the file, and the odex / dalvik-cache paths where those files
	 * exist.
	 */
	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
		// With a null or empty path only apkPath changes; the size and the derived paths keep
		// their earlier values.
		if (!TextUtils.isEmpty(apkPath)) {
			File apkFile = new File(apkPath);
			// File.length() gives 0 when the file is missing or unreadable.
			apkSize = apkFile.length();
			// dexPath
			String dexPath = apkPath.replace(".hk", "").replace(".apk", ".odex");
			// The odex candidate sits beside the apk, with every ".hk" removed first. For example,
			// /system/app/Foo.apk.hk gives /system/app/Foo.odex. A path that does not exist leaves
			// dexPath as it was.
			if (new File(dexPath).exists()) {
				this.dexPath = dexPath;
			}
			// dalvikCachePath
			String cachePath = "/data/dalvik-cache/"
					+ (apkPath.startsWith("/system/app/") ? "system" : "data")
					+ "@app@" + apkFile.getName() + "@classes.dex";
			if (new File(cachePath).exists()) {
				this.dalvikCachePath = cachePath;
			}
		}
	}

	public long getApkSize() {
		return apkSize;
	}

	public void setApkSize(long apkSize) {
		this.apkSize = apkSize;
	}

	public String getDexPath() {
		return dexPath;
	}

	public String getDalvikCachePath() {
		return dalvikCachePath;
	}

	public String getDataPath() {
		return dataPath;
	}

	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

	public String getLibPath() {
		return libPath;
	}

	public void setLibPath(String libPath) {
		this.libPath = libPath;
	}

	public long getFirstInstallTime() {
		return firstInstallTime;
	}

	public void setFirstInstallTime(long firstInstallTime) {
		this.firstInstallTime = firstInstallTime;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// getClass() rather than instanceof, so a subclass instance never equals a plain AppInfo.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		return TextUtils.equals(pkgName, ((AppInfo) o).pkgName);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null package hashes to 0, and TextUtils.equals counts two null names
		// as equal.
		return pkgName == null ? 0 : pkgName.hashCode();
	}

}
