/*
 * Database row for table WhiteAutoBoot that links one PkgInfo by its id in column pkgInfoId and
 * stores a userAdd flag. The Unique annotation keeps each PkgInfo to at most one row.
 */
package com.mo8.andashi.rest.entites;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

@Table(name = "WhiteAutoBoot")
public class WhiteAutoBoot extends EntityBase {

    @Column(column = "userAdd")
    private boolean userAdd;

    @Foreign(column = "pkgInfoId", foreign = "id")
    @Unique
    private PkgInfo pkgInfo;

    public PkgInfo getPkgInfo() {
        return pkgInfo;
    }

    public void setPkgInfo(PkgInfo pkgInfo) {
        this.pkgInfo = pkgInfo;
    }

    public boolean isUserAdd() {
        return userAdd;
    }

    public void setUserAdd(boolean isUserAdd) {
        userAdd = isUserAdd;
    }
}
