/*
 * Holds a titled group of entities with a byte total and a type, and carries them in a Parcel
 * after BaseEntity's fields.
 */
package com.main.apps.entity;

import android.os.Parcel;

import com.dianxinos.optimizer.engine.trash.TrashType;

import java.util.ArrayList;

/**
 * 一组列表项（标题在 title），如手机清理、手机加速的分组
 */
public class Group extends BaseEntity {
	public ArrayList<BaseEntity> mList = new ArrayList<BaseEntity>();
	/** 组内可清理的总大小（字节） */
	public long cacheSize;
	public int mType;
	public TrashType trashType;

	public Group() {
	}

	@SuppressWarnings("unchecked")
	public Group(Parcel in) {
		// Reads in the order writeToParcel writes: base fields, cacheSize, mType, then the list.
		super(in);
		cacheSize = in.readLong();
		mType = in.readInt();
		mList = in.readArrayList(Group.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(cacheSize);
		dest.writeInt(mType);
		dest.writeList(mList);
	}
}
