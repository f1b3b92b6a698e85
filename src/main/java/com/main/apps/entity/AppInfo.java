package com.main.apps.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app of the market.
 */
public class AppInfo extends BaseEntity {
	public String packageName;
	public String apkUrl;
	public String imageUrl;
	public int versionCode;
	public long from;
	public int position;
	public int updateState;

	public AppInfo() {
	}

	public AppInfo(Parcel in) {
		super(in);
		packageName = in.readString();
		apkUrl = in.readString();
		imageUrl = in.readString();
		versionCode = in.readInt();
		from = in.readLong();
		position = in.readInt();
		updateState = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(packageName);
		dest.writeString(apkUrl);
		dest.writeString(imageUrl);
		dest.writeInt(versionCode);
		dest.writeLong(from);
		dest.writeInt(position);
		dest.writeInt(updateState);
	}

	public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
		@Override
		public AppInfo createFromParcel(Parcel source) {
			return new AppInfo(source);
		}

		@Override
		public AppInfo[] newArray(int size) {
			return new AppInfo[size];
		}
	};
}
