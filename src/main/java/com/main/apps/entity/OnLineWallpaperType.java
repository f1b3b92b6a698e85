/*
 * Wallpaper category parsed from JSON, with the id from key "i" and the name from key "e". parse
 * does not touch type, which starts as TYPE_ITEM.
 */
package com.main.apps.entity;

import com.main.apps.util.JsonParseUtil;

import org.json.JSONObject;

/**
 * 小壁纸分类信息
 */
public class OnLineWallpaperType extends BaseEntity {
	/** 更多 */
	public static final int TYPE_MORE = 1;
	/** 分类 */
	public static final int TYPE_ITEM = 0;
	/** 分类唯一id */
	public String id;
	/** 分类名称 */
	public String name;
	/**
	 * 类型：TYPE_ITEM 或 TYPE_MORE
	 */
	public int type = TYPE_ITEM;

	@Override
	public OnLineWallpaperType parse(String json) {
		try {
			JSONObject sJsonObject = new JSONObject(json);
			id = JsonParseUtil.getString(sJsonObject, "i");
			name = JsonParseUtil.getString(sJsonObject, "e");
		} catch (Exception e) {
			// Errors are printed and ignored, and this is returned with whatever fields were read.
			e.printStackTrace();
		}
		return this;
	}
}
