/*
 * Wallpaper item read from a JSON object with short keys and passed between components as a
 * Parcelable. parse fills the string fields and always returns this object. On bad JSON, the
 * fields read before the error are kept. The parcel holds eight strings and then the type int, and
 * the Parcel constructor reads them back in that same order.
 */
package com.main.apps.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.main.apps.util.JsonParseUtil;

import org.json.JSONObject;

/**
 *   在线小壁纸信息
 */
public class OnLineWallpaper extends BaseEntity {
	/** 唯一id */
	public String id;
	/** 作者 */
	public String author;
	/** rank */
	public String rank;
	/** 时间 */
	public String atime;
	/** 下载地址 */
	public String dl_url;
	/** 缩略图地址 */
	public String thumb_url;
	/** 图片浏览地址 */
	public String rv_url;
	/** 文件大小  */
	public String size;
	/** 图片类型 */
	public int type;

	/**
	 * Not written to the parcel, so it is null in any copy read back from one.
	 */
	public Bitmap icon;

	public OnLineWallpaper() {
	}

	@Override
	public OnLineWallpaper parse(String json) {
		try {
			JSONObject sJsonObject = new JSONObject(json);
			id = JsonParseUtil.getString(sJsonObject, "i");
			author = JsonParseUtil.getString(sJsonObject, "aj");
			rank = JsonParseUtil.getString(sJsonObject, "rank");
			atime = JsonParseUtil.getString(sJsonObject, "atime");
			dl_url = JsonParseUtil.getString(sJsonObject, "w");
			// The thumbnail and preview addresses both take the value of key "bt".
			thumb_url = JsonParseUtil.getString(sJsonObject, "bt");
			rv_url = JsonParseUtil.getString(sJsonObject, "bt");
			size = JsonParseUtil.getString(sJsonObject, "bs");
		} catch (Exception e) {
			// An error stops reading at the failing key, but the partly filled object is still
			// returned.
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(author);
		dest.writeString(rank);
		dest.writeString(atime);
		dest.writeString(dl_url);
		dest.writeString(thumb_url);
		dest.writeString(rv_url);
		dest.writeString(size);
		// parse never sets type, so it stays 0 unless code elsewhere assigns it.
		dest.writeInt(type);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them.
	 */
	protected OnLineWallpaper(Parcel in) {
		this.id = in.readString();
		this.author = in.readString();
		this.rank = in.readString();
		this.atime = in.readString();
		this.dl_url = in.readString();
		this.thumb_url = in.readString();
		this.rv_url = in.readString();
		this.size = in.readString();
		this.type = in.readInt();
	}

	public static final Parcelable.Creator<OnLineWallpaper> CREATOR = new Parcelable.Creator<OnLineWallpaper>() {
		@Override
		public OnLineWallpaper createFromParcel(Parcel source) {
			return new OnLineWallpaper(source);
		}

		@Override
		public OnLineWallpaper[] newArray(int size) {
			return new OnLineWallpaper[size];
		}
	};
}
