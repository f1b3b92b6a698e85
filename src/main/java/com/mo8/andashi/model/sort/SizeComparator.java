/*
 * Orders apps by APK size, largest first: compare returns 1 when rhs is bigger, so bigger apps
 * sort earlier.
 */
package com.mo8.andashi.model.sort;

import com.mo8.andashi.model.AppInfo;

import java.util.Comparator;

public class SizeComparator implements Comparator<AppInfo> {

    @Override
    public int compare(AppInfo lhs, AppInfo rhs) {
        return (lhs.getApkSize() == rhs.getApkSize()) ? 0 : (rhs.getApkSize() > lhs
                .getApkSize() ? 1 : -1);
    }

}
