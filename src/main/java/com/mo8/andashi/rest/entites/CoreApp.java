/*
 * Database row for table CoreApp that describes an app by server id, label, package name and three
 * description texts, with each field mapped by a Column annotation. Equality and hash build on
 * EntityBase's and add only pkgName. Two objects that pass the base check are therefore equal
 * exactly when their package names match, null included.
 */
package com.mo8.andashi.rest.entites;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "CoreApp")
public class CoreApp extends EntityBase {
    
    /**
     * A row saved without a server id gets 0 here.
     */
    @Column(column = "serverId", defaultValue = "0")
    protected long serverId;

    @Column(column = "label")
    protected String label;

    @Column(column = "pkgName")
    protected String pkgName;

    @Column(column = "description")
    protected String description;

    @Column(column = "disableDescription")
    protected String disableDescription;

    @Column(column = "deleteDescription")
    protected String deleteDescription;

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisableDescription() {
        return disableDescription;
    }

    public void setDisableDescription(String disableDescription) {
        this.disableDescription = disableDescription;
    }

    public String getDeleteDescription() {
        return deleteDescription;
    }

    public void setDeleteDescription(String deleteDescription) {
        this.deleteDescription = deleteDescription;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Uses getClass rather than instanceof, so a CoreApp never equals a PkgInfo, even with the
        // same package name.
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        CoreApp coreApp = (CoreApp) o;

        if (pkgName != null ? !pkgName.equals(coreApp.pkgName) : coreApp.pkgName != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from EntityBase's hash so objects equal under the base check and pkgName hash
        // alike; a null pkgName adds 0.
        int result = super.hashCode();
        result = 31 * result + (pkgName != null ? pkgName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Returns pkgName itself, so the result is null when no package name is set.
        return pkgName;
    }
}
