/*
 * Theme record filled from JSON and carried between screens as a Parcelable. parse puts the cover
 * URL first in imageUrl and the preview URLs after it. It also turns the byte size into display
 * text and marks the theme as not default. writeToParcel and the Parcel constructor move the same
 * fields in the same order; res is left out of the parcel.
 */
package com.main.apps.entity;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.main.apps.util.JsonParseUtil;
import com.main.apps.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeInfo extends BaseEntity {
	public String author = "";
	public String cover = "";
	public String time = "";
	public String size = "";
	public String describe = "";
	public String downurl = "";
	public int id;
	/**
	 * Created up front so that parse and readStringList can add into it.
	 */
	public ArrayList<String> imageUrl = new ArrayList<String>();
	public String title = "";
	public String version = "";
	public ArrayList<Integer> imageUrlId = new ArrayList<Integer>();
	public int coverId;

	public String path = "";// 主题的安装路径
	public int state;
	public float progress;
	public Resources res;
	public String isDefault;
	public String pkg;

	public ThemeInfo() {
		super();
	}

	/**
	 * Reads field by field in writeToParcel's order, filling the two lists that already exist.
	 */
	public ThemeInfo(Parcel in) {
		this.author = in.readString();
		this.cover = in.readString();
		this.time = in.readString();
		this.size = in.readString();
		this.describe = in.readString();
		this.downurl = in.readString();
		this.id = in.readInt();
		in.readStringList(this.imageUrl);
		this.title = in.readString();
		this.version = in.readString();
		this.coverId = in.readInt();
		// Uses Integer's class loader to read the list elements.
		in.readList(this.imageUrlId, Integer.class.getClassLoader());
		this.path = in.readString();
		this.state = in.readInt();
		this.progress = in.readFloat();
		this.isDefault = in.readString();
		this.pkg = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.author);
		dest.writeString(this.cover);
		dest.writeString(this.time);
		dest.writeString(this.size);
		dest.writeString(this.describe);
		dest.writeString(this.downurl);
		dest.writeInt(this.id);
		dest.writeStringList(this.imageUrl);
		dest.writeString(this.title);
		dest.writeString(this.version);
		dest.writeInt(this.coverId);
		dest.writeList(this.imageUrlId);
		dest.writeString(this.path);
		dest.writeInt(this.state);
		dest.writeFloat(this.progress);
		dest.writeString(this.isDefault);
		dest.writeString(this.pkg);
	}

	public static final Parcelable.Creator<ThemeInfo> CREATOR = new Parcelable.Creator<ThemeInfo>() {
		public ThemeInfo[] newArray(int size) {
			return new ThemeInfo[size];
		}

		public ThemeInfo createFromParcel(Parcel in) {
			return new ThemeInfo(in);
		}
	};

	@Override
	public ThemeInfo parse(String json) {

		// A null json leaves every default in place and returns this.
		if (json != null) {
			JSONObject mJsonObject;
			try {
				mJsonObject = new JSONObject(json);
				this.author = JsonParseUtil.getString(mJsonObject, "author");
				this.cover = JsonParseUtil.getString(mJsonObject, "cover");
				// 添加封面到图集里
				this.imageUrl.add(this.cover);
				this.time = JsonParseUtil.getString(mJsonObject, "createtime");
				this.describe = JsonParseUtil.getString(mJsonObject, "describe");
				JSONArray imageUrlArray = JsonParseUtil.getJsonArray(mJsonObject, "previewpage");
				for (int j = 0; j < imageUrlArray.length(); j++) {
					this.imageUrl.add(imageUrlArray.getString(j));
				}
				this.size = JsonParseUtil.getString(mJsonObject, "themesize");
				// A non-numeric themesize keeps its raw text; for example, "abc" stays "abc".
				try {
					this.size = Util.formatFileSize(Long.parseLong(this.size));
				} catch (Exception e) {
				}
				this.downurl = JsonParseUtil.getString(mJsonObject, "downurl");
				this.title = JsonParseUtil.getString(mJsonObject, "title");
				this.version = JsonParseUtil.getString(mJsonObject, "version");
				this.pkg = JsonParseUtil.getString(mJsonObject, "pkgname");
				this.id = JsonParseUtil.getInt(mJsonObject, "id");
				this.isDefault = "false";
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return this;

	}

}
