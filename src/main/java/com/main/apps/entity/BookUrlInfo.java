package com.main.apps.entity;

import com.main.apps.util.JsonParseUtil;

import org.json.JSONObject;

/**
 * 读书页的一个标签：标题和网址
 */
public class BookUrlInfo extends BaseEntity {
	public String url;

	@Override
	public BookUrlInfo parse(String json) {
		try {
			JSONObject sJsonObject = new JSONObject(json);
			title = JsonParseUtil.getString(sJsonObject, "title");
			url = JsonParseUtil.getString(sJsonObject, "url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
}
