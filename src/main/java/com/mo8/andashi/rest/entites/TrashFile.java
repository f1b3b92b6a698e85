/*
 * Database row for table TrashFile that records one junk item: its kind, label, unique path,
 * optional owning PkgInfo and a description. count, size and checked carry the Transient
 * annotation, so they live only in memory and are not saved. Equality adds the path to
 * EntityBase's check. The nested TrashType maps each kind to a fixed int code from 1 to 7 and
 * back.
 */
package com.mo8.andashi.rest.entites;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.annotation.Unique;

@Table(name = "TrashFile")
public class TrashFile extends EntityBase {
    
    @Column(column = "type")
    private TrashType type;

    @Column(column = "label")
    private String label;

    /**
     * Unique, so the table keeps at most one row per path.
     */
    @Column(column = "path")
    @Unique
    private String path;

    /**
     * Saved as the linked PkgInfo's id in column pkgInfoId.
     */
    @Foreign(column = "pkgInfoId", foreign = "id")
    private PkgInfo pkgInfo;

    @Transient
    private int count;

    @Column(column = "description")
    private String description;

    @Transient
    private long size;

    @Transient
    private boolean checked;

    public TrashType getType() {
        return type;
    }

    public void setType(TrashType type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public PkgInfo getPkgInfo() {
        return pkgInfo;
    }

    public void setPkgInfo(PkgInfo pkgInfo) {
        this.pkgInfo = pkgInfo;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        TrashFile trashFile = (TrashFile) o;

        // The double negation reduces to: the paths are equal, or both are null.
        return !(path != null ? !path.equals(trashFile.path) : trashFile.path != null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }

    public enum TrashType {
        /**
         * Each constant carries its own code; these codes and the switch in valueOf must stay in
         * step.
         */
        SYSTEM(1), APP(2), RESIDUAL(3), OTHER(4), IM(5), MEDIA(6), SPECIAL(7);

        /**
         * The constructor always overwrites this, so no constant keeps the 0 initializer.
         */
        private int value = 0;

        private TrashType(int value) {
            this.value = value;
        }

        /**
         * Adds a lookup by code beside Enum.valueOf(String), e.g. 3 gives RESIDUAL; any code
         * outside 1 to 7 matches no case and returns null.
         */
        public static TrashType valueOf(int value) {
            TrashType t = null;
            switch (value) {
                case 1:
                    t = SYSTEM;
                    break;
                case 2:
                    t = APP;
                    break;
                case 3:
                    t = RESIDUAL;
                    break;
                case 4:
                    t = OTHER;
                    break;
                case 5:
                    t = IM;
                    break;
                case 6:
                    t = MEDIA;
                    break;
                case 7:
                    t = SPECIAL;
                    break;
            }
            return t;
        }

        /**
         * The int code for storing the kind; valueOf(value()) returns the same constant.
         */
        public int value() {
            return this.value;
        }
    }
}
