package com.mo8.andashi.receiver;

import com.mo8.andashi.model.AppInfo;

/**
 * Told by PackageChangedReceiver what happened to a package.
 */
public interface AppChangedListener {

    void onAppRemoved(AppInfo appInfo);

    void onAppAdded(AppInfo appInfo);

    void onAppChanged(AppInfo appInfo);
}
