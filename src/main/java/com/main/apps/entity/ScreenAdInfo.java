/*
 * Holds one launch ad, filled from a database row by convertScreenAd or read back from a Parcel.
 * writeToParcel and the private constructor use the same field order.
 */
package com.main.apps.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.main.apps.database.DbContent;

/**
 * The full-screen ad shown at launch: its picture and what a tap on it opens (an app, a list or a web page).
 */
public class ScreenAdInfo implements Parcelable {
	public String adImageUrl;
	public long adAppID;
	public long adID;
	public long adCID;
	public String title;
	public String adUrl;

	public ScreenAdInfo() {
	}

	/**
	 * Copies every field of the row and returns this, so it can be chained after new.
	 */
	public ScreenAdInfo convertScreenAd(DbContent.ScreenAdInfo row) {
		adImageUrl = row.adImageUrl;
		adAppID = row.adAppID;
		adID = row.adID;
		adCID = row.adCID;
		title = row.title;
		adUrl = row.adUrl;
		return this;
	}

	/**
	 * Reads in the order writeToParcel writes: image URL, the three ids, title, then ad URL.
	 * Changing one side alone shifts every later field.
	 */
	private ScreenAdInfo(Parcel in) {
		adImageUrl = in.readString();
		adAppID = in.readLong();
		adID = in.readLong();
		adCID = in.readLong();
		title = in.readString();
		adUrl = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(adImageUrl);
		dest.writeLong(adAppID);
		dest.writeLong(adID);
		dest.writeLong(adCID);
		dest.writeString(title);
		dest.writeString(adUrl);
	}

	public static final Parcelable.Creator<ScreenAdInfo> CREATOR = new Parcelable.Creator<ScreenAdInfo>() {
		@Override
		public ScreenAdInfo createFromParcel(Parcel source) {
			return new ScreenAdInfo(source);
		}

		@Override
		public ScreenAdInfo[] newArray(int size) {
			return new ScreenAdInfo[size];
		}
	};
}
