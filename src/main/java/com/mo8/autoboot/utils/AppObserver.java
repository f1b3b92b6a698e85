/*
 * Callbacks for package installs, removals and changes, each given the app's loaded details.
 */
package com.mo8.autoboot.utils;

import com.mo8.autoboot.model.AppInfo;

/**
 * 应用安装、卸载和变化的监听
 */
public interface AppObserver {

	void onAppRemoved(AppInfo appInfo);

	void onAppAdded(AppInfo appInfo);

	void onAppChanged(AppInfo appInfo);
}
