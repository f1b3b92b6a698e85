package com.mo8.andashi.model.sort;

import com.mo8.andashi.model.AppInfo;
import com.mo8.andashi.rest.entites.PkgInfo;

import java.util.Comparator;

/**
 * Same ordering as DefaultComparator, except every app is restamped, including those without a
 * PkgInfo.
 */
public class DefaultSystemComparator implements Comparator<AppInfo> {

    @Override
    public int compare(AppInfo lhs, AppInfo rhs) {
        updateDefaultOrder(lhs);
        updateDefaultOrder(rhs);
        // Each side is 0 shifted by at most 7 days, so the difference fits in an int.
        return (int) (lhs.defaultOrder - rhs.defaultOrder);
    }

    private void updateDefaultOrder(AppInfo app) {
        PkgInfo pkgInfo = app.getPkgInfo();
        // Set before the null check, so apps with no PkgInfo rank as unmarked. A fixed base keeps
        // equal ranks equal from call to call.
        app.defaultOrder = 0;
        if (pkgInfo != null) {
            // Shift by 7, 5 or 3 days so risky and suggested apps sort first
            if (pkgInfo.getRiskLabel() == 2) {
                app.defaultOrder -= 604800000L;
            } else if (pkgInfo.getRiskLabel() == 1) {
                app.defaultOrder -= 432000000L;
            } else if (pkgInfo.isSuggestUninstall() == 1) {
                app.defaultOrder -= 259200000L;
            } else if (pkgInfo.isSuggestUninstall() == 2) {
                // Code 2 sorts last: 7 days after an unmarked app.
                app.defaultOrder += 604800000L;
            }
        }
    }
}
