/*
 * Mutable record of one app's auto-start state: its package name and label, system and disable
 * flags, the component entries it registers, start-kind flags, a description, a suggestion level,
 * and a time used for ordering. SamplePagerAdapter sets that time from stored disable timestamps
 * before sorting the forbidden list.
 */
package com.mo8.autoboot.db;

import java.util.ArrayList;

/**
 * 代表一个packageName，简称APP
 */
public class AutobootPackageInfo {
	/**
	 * Possible values of suggestDisableAutoBoot. A new instance starts at AOTO_NONE, which is 2.
	 */
	public static final int AOTO_PRUDENT = 0;
	public static final int AOTO_SUGGEST = 3;
	public static final int AOTO_OBSTINATE = 4;
	public static final int AOTO_NONE = 2;
	public static final int AOTO_FORBID = 1;
	private boolean isSystem; // 是否是系统应用程序
	private boolean disable; // 是否禁止自启
	private String packageName;
	private String packageLabel;
	private ArrayList<AutobootComponentInfo> componentInfos = new ArrayList<AutobootComponentInfo>();

	private boolean hasHTup;
	private boolean hasKJup;
	private boolean bootStart;
	private boolean backgroundStart;
	private String description;
	/**
	 * Sort key for the forbidden list. It is 0 when the package has no stored disable timestamp.
	 */
	private long time;
	private int suggestDisableAutoBoot = AOTO_NONE;

	public boolean isSystem() {
		return isSystem;
	}

	public void setSystem(boolean system) {
		isSystem = system;
	}

	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	public void setPackageName(String pkgName) {
		this.packageName = pkgName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setLabel(String label) {
		this.packageLabel = label;
	}

	/**
	 * Falls back to the package name when the label is null or empty. getPackageLabel returns the
	 * raw value without this fallback.
	 */
	public String getLabel() {
		if (packageLabel == null || packageLabel.equals("")) {
			return packageName;
		} else {
			return packageLabel;
		}
	}

	/**
	 * Returns the live list, so a caller's changes alter this object.
	 */
	public ArrayList<AutobootComponentInfo> getComponentInfos() {
		return componentInfos;
	}

	/**
	 * Duplicates are detected through contains, which relies on AutobootComponentInfo's equals.
	 */
	public void addComponentInfo(AutobootComponentInfo info) {
		if (!componentInfos.contains(info)) {
			componentInfos.add(info);
		}
	}

	public void removeComponentInfo(AutobootComponentInfo info) {
		componentInfos.remove(info);
	}

	public void setHasHTup(boolean hasHTup) {
		this.hasHTup = hasHTup;
	}

	public boolean isHasHTup() {
		return hasHTup;
	}

	public void setHasKJup(boolean hasKJup) {
		this.hasKJup = hasKJup;
	}

	public boolean isHasKJup() {
		return hasKJup;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getSuggestDisableAutoBoot() {
		return suggestDisableAutoBoot;
	}

	public void setSuggestDisableAutoBoot(int suggestDisableAutoBoot) {
		this.suggestDisableAutoBoot = suggestDisableAutoBoot;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPackageLabel() {
		return packageLabel;
	}

	public void setPackageLabel(String packageLabel) {
		this.packageLabel = packageLabel;
	}

	public boolean isBootStart() {
		return bootStart;
	}

	public void setBootStart(boolean bootStart) {
		this.bootStart = bootStart;
	}

	public boolean isBackgroundStart() {
		return backgroundStart;
	}

	public void setBackgroundStart(boolean backgroundStart) {
		this.backgroundStart = backgroundStart;
	}

	@Override
	public String toString() {
		// Prints the raw label, so an unset label shows as "null" here even though getLabel would
		// fall back.
		return " " + packageName + " " + packageLabel + " " + backgroundStart + " " + bootStart;
	}
}
