package com.mo8.appremove.actions;

/**
 * Told how many apps of each kind a scan found.
 */
public interface FindCounter {

    void onFindSuggestUninstallSystemApp(int count);

    void onFindSuggestUninstallDataApp(int count);

    void onFindSystemApp(int count);

    void onFindCanUpdateApp(int count);

    void onFindApp(int count);

    int getSysCount();

    int getCanUpdateCount();

    int getAppCount();
}
