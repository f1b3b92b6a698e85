/*
 * Orders apps by first install time, newest first: compare returns 1 when rhs is later, and equal
 * times give 0.
 */
package com.mo8.andashi.model.sort;

import com.mo8.andashi.model.AppInfo;

import java.util.Comparator;

public class TimeComparator implements Comparator<AppInfo> {

    @Override
    public int compare(AppInfo lhs, AppInfo rhs) {
        return (lhs.getFirstInstallTime() == rhs.getFirstInstallTime()) ? 0
                : (rhs.getFirstInstallTime() > lhs.getFirstInstallTime() ? 1 : -1);
    }

}
