package com.mo8.andashi.model.sort;

import com.mo8.andashi.model.AppInfo;
import com.mo8.andashi.rest.entites.PkgInfo;

import java.util.Comparator;

/**
 * Orders apps ascending by defaultOrder, which is recomputed for both sides on every call from
 * one time taken when the comparator is made, so apps of the same rank stay equal. A smaller
 * value sorts earlier.
 */
public class DefaultComparator implements Comparator<AppInfo> {

    private final long now = System.currentTimeMillis();

    @Override
    public int compare(AppInfo lhs, AppInfo rhs) {
        updateDefaultOrder(lhs);
        updateDefaultOrder(rhs);
        // An app without a PkgInfo may keep any old value (0 for example), so the gap can exceed
        // an int.
        return Long.compare(lhs.defaultOrder, rhs.defaultOrder);
    }


    private void updateDefaultOrder(AppInfo app) {
        PkgInfo pkgInfo = app.getPkgInfo();

        // Apps without a PkgInfo keep whatever defaultOrder they already had.
        if (pkgInfo != null) {
            app.defaultOrder = now;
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
