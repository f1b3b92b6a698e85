package com.mo8.andashi.rest.entites;

import com.lidroid.xutils.db.annotation.Column;

/**
 * Base of the stored entities: the auto-increment id (0 until the row is saved) and the time the
 * row was last changed.
 */
public class EntityBase {

    private int id;

    @Column(column = "updateTimeStamp")
    private long updateTimeStamp;

    public int getId() {
        return id;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    /**
     * Same class and same id; subclasses add their own fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        EntityBase that = (EntityBase) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
