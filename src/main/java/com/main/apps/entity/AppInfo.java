package com.main.apps.entity;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.dianxinos.optimizer.engine.trash.TrashItem;
import com.dianxinos.optimizer.engine.trash.TrashType;
import org.json.JSONException;
import org.json.JSONObject;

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
	public String des;

	/** Junk clean: the junk's size in bytes, its file, whether it is selected for cleaning. */
	public long cachesize;
	public boolean isInstalled;
	public boolean isselect;
	public String filePath;
	public TrashType trashType;
	public TrashItem trashItem;
	public Drawable icon;
	public String versionName;
	/** Speed-up: the app's memory in KB. */
	public long size;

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
		des = in.readString();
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
		dest.writeString(des);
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

	/** A theme of the Found tab as an app of the market; versionCode is its version when that is a number. */
	public AppInfo convert(ThemeInfo info) {
		sId = info.id;
		packageName = info.pkg;
		apkUrl = info.downurl;
		title = info.title;
		imageUrl = info.cover;
		try {
			versionCode = Integer.parseInt(info.version);
		} catch (NumberFormatException e) {
			versionCode = 0;
		}
		return this;
	}

	/** An app as the market server sends it. */
	@Override
	public AppInfo parse(String json) {
		try {
			JSONObject sJsonObject = new JSONObject(json);
			sId = sJsonObject.optLong("i");
			title = sJsonObject.optString("e");
			packageName = sJsonObject.optString("pkg");
			apkUrl = sJsonObject.optString("apk");
			imageUrl = sJsonObject.optString("icon");
			versionCode = sJsonObject.optInt("vc");
			des = sJsonObject.optString("des");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
}
