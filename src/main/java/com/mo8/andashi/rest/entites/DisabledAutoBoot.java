/*
 * Database row for table DisabledAutoBoot that links one PkgInfo by its id in column pkgInfoId;
 * the Unique annotation keeps each PkgInfo to at most one row.
 */
package com.mo8.andashi.rest.entites;

import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

@Table(name = "DisabledAutoBoot")
public class DisabledAutoBoot extends EntityBase {

    @Foreign(column = "pkgInfoId", foreign = "id")
    @Unique
    private PkgInfo pkgInfo;

    public PkgInfo getPkgInfo() {
        return pkgInfo;
    }

    public void setPkgInfo(PkgInfo pkgInfo) {
        this.pkgInfo = pkgInfo;
    }
}
