/*
 * Stores one app version per row by extending CoreApp with version name and code, the
 * suggestUninstall and riskLabel marks that the sort comparators read, and suggestDisableAutoBoot.
 * The statement run after table creation adds a unique index on pkgName and versionCode, so the
 * database holds at most one row per package version. equals and hashCode match on the same pair,
 * on top of CoreApp's checks.
 */
package com.mo8.andashi.rest.entites;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "PkgInfo", execAfterTableCreated = "CREATE UNIQUE INDEX index_pkg_name_vsn ON PkgInfo(pkgName,versionCode)")
public class PkgInfo extends CoreApp {

    @Column(column = "versionName")
    private String versionName;

    @Column(column = "versionCode")
    private int versionCode;

    @Column(column = "suggestUninstall")
    private int suggestUninstall;

    @Column(column = "riskLabel")
    private int riskLabel;

    /**
     * Starts at 2 for new objects, while the other int fields start at 0.
     */
    @Column(column = "suggestDisableAutoBoot")
    private int suggestDisableAutoBoot = 2;

    public PkgInfo() {
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Returns an int code, not a boolean; DefaultComparator moves apps marked 1 earlier and apps
     * marked 2 later.
     */
    public int isSuggestUninstall() {
        return suggestUninstall;
    }

    public int getRiskLabel() {
        return riskLabel;
    }

    public void setRiskLabel(int riskLabel) {
        this.riskLabel = riskLabel;
    }

    public void setSuggestUninstall(int suggestUninstall) {
        this.suggestUninstall = suggestUninstall;
    }

    public int isSuggestDisableAutoBoot() {
        return suggestDisableAutoBoot;
    }

    public void setSuggestDisableAutoBoot(int suggestDisableAutoBoot) {
        this.suggestDisableAutoBoot = suggestDisableAutoBoot;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        PkgInfo pkgInfo = (PkgInfo) o;

        // CoreApp.equals has already matched the package name, so versionCode is what makes two
        // versions of one package unequal.
        if (versionCode != pkgInfo.versionCode)
            return false;
        if (pkgName != null ? !pkgName.equals(pkgInfo.pkgName) : pkgInfo.pkgName != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (pkgName != null ? pkgName.hashCode() : 0);
        // versionCode is mixed in so equal objects keep equal hashes under the stricter equals
        // above.
        result = 31 * result + versionCode;
        return result;
    }
}
