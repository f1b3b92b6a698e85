/*
 * Course group parsed from JSON: the date comes from key "a5" and the courses from array "b", with
 * each element parsed by CourseInfo. Its parcel form adds the date after the parent's data, so
 * writing and reading keep that order.
 */
package com.main.apps.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页课程实体类
 */
public class CourseGroupInfo extends Group{

	/** 日期 */
	public long date;

	public CourseGroupInfo() {
	}

	@Override
	public CourseGroupInfo parse(String json) {
		// Fills this object and returns it, or returns null on any error. Fields set before a
		// failure stay changed.
		CourseGroupInfo sGroupInfo = this;

		try {
			
			JSONObject sJsonObject = new JSONObject(json);
			// getLong throws when "a5" is missing, which makes the whole parse return null.
			date = sJsonObject.getLong("a5");
			
			JSONArray sJsonArray = sJsonObject.getJSONArray("b");
			ArrayList<BaseEntity> list = new ArrayList<BaseEntity>();
			
			for (int i = 0; i < sJsonArray.length(); i++) {
				CourseInfo sCourseInfo = new CourseInfo();
				sCourseInfo = sCourseInfo.parse(sJsonArray.getString(i));
				// A course whose parse returns null is skipped and does not fail the group.
				if (sCourseInfo != null) {
					list.add(sCourseInfo);
				}
			}
			// The list is assigned only after every element is parsed, so a failure part way
			// leaves the previous mList in place.
			mList = list;
		} catch (Exception e) {
			e.printStackTrace();
			sGroupInfo = null;
		}
		return sGroupInfo;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(date);
	}
	
	public CourseGroupInfo(Parcel in) {
		super(in);
		// Reads the date after the parent's fields, matching writeToParcel.
		date = in.readLong();
	}

	public static Parcelable.Creator<CourseGroupInfo> CREATOR = new Parcelable.Creator<CourseGroupInfo>() {
		@Override
		public CourseGroupInfo[] newArray(int size) {
			return new CourseGroupInfo[size];
		}

		@Override
		public CourseGroupInfo createFromParcel(Parcel source) {
			return new CourseGroupInfo(source);
		}
	};
}
