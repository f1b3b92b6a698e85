/*
 * Reads a book tab's title and url from JSON; a missing key gives an empty string, and unreadable
 * JSON leaves both unchanged.
 */
package com.main.apps.entity;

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
			title = sJsonObject.optString("title");
			url = sJsonObject.optString("url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
}
