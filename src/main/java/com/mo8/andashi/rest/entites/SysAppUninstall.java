/*
 * A database row that xUtils maps through its annotations to the SysAppUninstall table. It holds
 * the package, label, apk path and size, version and a removal description, with plain getters and
 * setters. The row id and update time come from EntityBase.
 */
package com.mo8.andashi.rest.entites;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A system app moved to the recycle bin: what is needed to list it and to bring it back.
 */
@Table(name = "SysAppUninstall")
public class SysAppUninstall extends EntityBase {

    /**
     * None of these columns take part in equals or hashCode. The inherited ones compare only the
     * row id, so two unsaved rows, both with id 0, compare equal.
     */
    @Column(column = "pkgName")
    private String pkgName;

    @Column(column = "label")
    private String label;

    @Column(column = "filePath")
    private String filePath;

    @Column(column = "apkSize")
    private long apkSize;

    @Column(column = "versionName")
    private String versionName;

    @Column(column = "versionCode")
    private int versionCode;

    /**
     * Free text; nothing in this class fills in or checks it.
     */
    @Column(column = "deleteDescription")
    private String deleteDescription;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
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

    public String getDeleteDescription() {
        return deleteDescription;
    }

    public void setDeleteDescription(String deleteDescription) {
        this.deleteDescription = deleteDescription;
    }
}
