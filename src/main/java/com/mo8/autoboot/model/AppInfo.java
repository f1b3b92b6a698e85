/*
 * Holds one installed app's display and file data: label, size text, package and version, list
 * flags, and remote fields such as download and icon links. setApkPath works out the apk's byte
 * size. It also looks on disk for an odex file beside the apk and for a dalvik-cache classes.dex,
 * and keeps each path only when that file exists. setPkgInfo shifts defaultOrder, a creation-time
 * key, by one minute according to the uninstall suggestion. Equality and hash go by package name
 * alone, so two instances for one package count as one set or map key.
 */
package com.mo8.autoboot.model;

import android.text.TextUtils;

import com.mo8.andashi.rest.entites.PkgInfo;

import java.io.File;

public class AppInfo {
	
	private String search;
	private String label;// 应用名
	private String appSize;// 应用大小
	private String pkgName;// 包名
	private String versionName; // 版本名
	private int versionCode; // 版本号
	private boolean checked;
	private boolean isNotShow;//不显示
    private String brief;
    
    
	
	public boolean isNotShow() {
		return isNotShow;
	}

	public void setNotShow(boolean isNotShow) {
		this.isNotShow = isNotShow;
	}

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	private boolean expanded;
	private String apkPath;
	private long apkSize;
	private String dexPath;
	private String dalvikCachePath;
	private String dataPath;
	private String libPath;
	private long firstInstallTime;
	private long lastLaunchTime;
	/**
	 * Starts at the creation time in milliseconds; setPkgInfo subtracts 60000 when the uninstall
	 * suggestion is 1 and adds 60000 when it is 2, so a value of 1000000 becomes 940000 or
	 * 1060000.
	 */
	public long defaultOrder = System.currentTimeMillis();
	private PkgInfo pkgInfo;
	private String downloadURL;
	private String appID;
	private boolean canUpdate;
	private long downloadCount;
	private String iconURL;
	
	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconUrl) {
		this.iconURL = iconUrl;
	}

	public PkgInfo getPkgInfo() {
		return pkgInfo;
	}

	public void setPkgInfo(PkgInfo pkgInfo) {
		this.pkgInfo = pkgInfo;
		// Each call shifts the key again, so calling this twice with suggestion 1 moves
		// defaultOrder by 120000 in total; any other suggestion value, or a null pkgInfo, leaves
		// it as it was.
		if(pkgInfo!=null && pkgInfo.isSuggestUninstall()==1){
			defaultOrder-=60000;
		}else if(pkgInfo!=null && pkgInfo.isSuggestUninstall()==2){
			defaultOrder+=60000;
		}
	}

	public String getLabel() {
		// A label never set reads as an empty string, so callers can use the result without a null
		// check.
		return label == null ? "" : label;
	}

	public void setLabel(String label) {
		// A null argument keeps the previous label; otherwise leading and trailing whitespace is
		// stripped, so "  Mail " is stored as "Mail".
		if (label != null) {
			label = label.replaceAll("(^\\s{1,})|(\\s{1,}$)", "");
			this.label = label;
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
	
	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public String getApkPath() {
		return apkPath;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
		// A null or empty path is still stored, but apkSize, dexPath and dalvikCachePath keep
		// whatever values they had before.
		if (!TextUtils.isEmpty(apkPath)) {
			File file = new File(apkPath);
			// File.length gives 0 when the file does not exist, so a missing apk leaves a size of
			// 0.
			apkSize = file.length();
			// dexPath
			String dexPath = apkPath.replace(".apk", ".odex");
			// Any ".hk" is also dropped, so "/data/app/a.hk.apk" becomes "/data/app/a.hk.odex" and
			// then "/data/app/a.odex".
			dexPath = dexPath.replace(".hk", "");
			// The field is written only when the derived file exists; if it is missing, any
			// earlier value stays.
			if (new File(dexPath).exists()) {
				this.dexPath = dexPath;
			}
			// dalvikCachePath
			File apkFile = new File(apkPath);
			if (apkPath.startsWith("/system/app/")) {
				dexPath = "/data/dalvik-cache/system@app@" + apkFile.getName()
						+ "@classes.dex";
				if (new File(dexPath).exists()) {
					this.dalvikCachePath = dexPath;
				}
			} else {
				dexPath = "/data/dalvik-cache/data@app@" + apkFile.getName()
						+ "@classes.dex";
				if (new File(dexPath).exists()) {
					this.dalvikCachePath = dexPath;
				}
			}
		}
	}

	public long getApkSize() {
		return apkSize;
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

	public long getLastLaunchTime() {
		return lastLaunchTime;
	}

	public void setLastLaunchTime(long lastUseTime) {
		this.lastLaunchTime = lastUseTime;
	}

	public boolean isCanUpdate() {
		return canUpdate;
	}

	public void setCanUpdate(boolean canUpdate) {
		this.canUpdate = canUpdate;
	}

	public void setDownloadCount(long downloadCount) {
		this.downloadCount = downloadCount;
	}
	
	public long getDownloadCount() {
		return downloadCount;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o){
			return true;
		}
		if (o == null || getClass() != o.getClass()){
			return false;
		}
		AppInfo appInfo = (AppInfo) o;
		// Only package names are compared; label, version and paths play no part.
		return pkgName.equals(appInfo.pkgName);

	}

	@Override
	public int hashCode() {
		return pkgName.hashCode();
	}

	@Override
	public String toString() {
		// Uses the raw label field, so an unset label prints as "null" here even though getLabel
		// returns "".
		return this.label+","+versionCode;
	}
}
