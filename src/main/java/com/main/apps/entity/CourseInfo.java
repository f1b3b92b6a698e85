package com.main.apps.entity;

import org.json.JSONObject;

/**
 * 首页课程
 */
public class CourseInfo extends BaseEntity {

	/**
	 * Returns null when the JSON can't be read, so CourseGroupInfo skips the entry.
	 */
	@Override
	public CourseInfo parse(String json) {
		try {
			JSONObject sJsonObject = new JSONObject(json);
			sId = sJsonObject.getLong("i");
			title = sJsonObject.optString("e");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}
}
