/*
 * Holds one autostart receiver component's state: its short component name, the enabled flag from
 * the manifest, the current enabled-state setting and the set of intent actions it listens for.
 * isCurrentlyEnabled combines the setting with the manifest flag, and equality and hashing use
 * only the component name, so two infos for the same component count as one in sets and maps.
 */
package com.mo8.autoboot.db;

import android.content.pm.PackageManager;

import java.util.Collection;
import java.util.HashSet;

/**
 * 一个会自启的receiver组件：组件名（flattenToShortString形式）、清单里的enabled、当前的启用状态和它监听的action
 */
public class AutobootComponentInfo {
	private String componentName;
	private boolean defaultEnabled = true;
	private int currentEnabledState = PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
	private boolean ignore;
	/**
	 * A HashSet, so adding the same action twice keeps one entry.
	 */
	private HashSet<String> actions = new HashSet<String>();

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public void setDefaultEnabled(boolean defaultEnabled) {
		this.defaultEnabled = defaultEnabled;
	}

	public void setCurrentEnabledState(int currentEnabledState) {
		this.currentEnabledState = currentEnabledState;
	}

	/**
	 * 默认状态时以清单里的enabled为准
	 */
	public boolean isCurrentlyEnabled() {
		// Example: DEFAULT with a manifest flag of false gives false; any state other than ENABLED
		// or DEFAULT gives false.
		switch (currentEnabledState) {
		case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
			return true;
		case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
			return defaultEnabled;
		default:
			return false;
		}
	}

	public boolean isIgnore() {
		return ignore;
	}

	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}

	public Collection<String> getActions() {
		return actions;
	}

	public void addAction(String action) {
		actions.add(action);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof AutobootComponentInfo))
			return false;
		// A null name equals only another null name; hashCode gives 0 for null, which keeps it
		// consistent with this.
		String other = ((AutobootComponentInfo) o).componentName;
		return componentName == null ? other == null : componentName.equals(other);
	}

	@Override
	public int hashCode() {
		return componentName == null ? 0 : componentName.hashCode();
	}
}
