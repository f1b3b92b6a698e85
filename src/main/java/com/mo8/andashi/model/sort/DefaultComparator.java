package com.mo8.andashi.model.sort;

import com.mo8.andashi.model.AppInfo;
import com.mo8.andashi.rest.entites.PkgInfo;

import java.util.Comparator;

/**
 * Orders apps ascending by defaultOrder, which is recomputed for both sides on every call. A
 * smaller value sorts earlier.
 */
public class DefaultComparator implements Comparator<AppInfo> {

    @Override
    public int compare(AppInfo lhs, AppInfo rhs) {
        getTime(lhs);
        getTime(rhs);
        // Both values stay within about 7 days of now, so the gap (at most 1,209,600,000 ms) fits
        // in an int.
        return (int) (lhs.defaultOrder - rhs.defaultOrder);
    }


    private void getTime(AppInfo app) {
        PkgInfo pkgInfo;
        pkgInfo = app.getPkgInfo();

        // Apps without a PkgInfo keep whatever defaultOrder they already had.
        if (pkgInfo != null) {
            app.defaultOrder = System.currentTimeMillis();
            // Shift by 7, 5 or 3 days so risky and suggested apps sort first
            if (pkgInfo.getRiskLabel() == 2) {
                app.defaultOrder -= 604800000L;
            } else if (pkgInfo.getRiskLabel() == 1) {
                app.defaultOrder -= 432000000L;
            } else if (pkgInfo.isSuggestUninstall() == 1) {
                app.defaultOrder -= 259200000L;
            } else if (pkgInfo.isSuggestUninstall() == 2) {
                // Suggest-uninstall code 2 pushes the app 7 days later, after every unmarked app.
                app.defaultOrder += 604800000L;
            }
        }
    }
}
