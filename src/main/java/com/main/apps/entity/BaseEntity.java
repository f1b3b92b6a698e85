package com.main.apps.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What every item the server sends has: its id on the server, a title and the id of the list it came from.
 */
public class BaseEntity implements Parcelable {
	public long sId;
	public String title;
	public long fromId;

	public BaseEntity() {
	}

	public BaseEntity(Parcel in) {
		sId = in.readLong();
		title = in.readString();
		fromId = in.readLong();
	}

	/** Fills this entity from the server's JSON; subclasses read their own keys. */
	public BaseEntity parse(String json) {
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(sId);
		dest.writeString(title);
		dest.writeLong(fromId);
	}

	public static final Parcelable.Creator<BaseEntity> CREATOR = new Parcelable.Creator<BaseEntity>() {
		@Override
		public BaseEntity createFromParcel(Parcel source) {
			return new BaseEntity(source);
		}

		@Override
		public BaseEntity[] newArray(int size) {
			return new BaseEntity[size];
		}
	};
}
