/*
 * Thin readers over org.json's opt getters that put defaults in place of missing values.
 */
package com.main.apps.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取服务器返回的JSON字段：缺少的字段给默认值（""、0、空数组），从不返回null
 */
public class JsonParseUtil {

	public static String getString(JSONObject json, String key) {
		// isNull covers both a missing key and an explicit JSON null, which optString would
		// otherwise return as the text "null".
		return json.isNull(key) ? "" : json.optString(key, "");
	}

	public static int getInt(JSONObject json, String key) {
		return json.optInt(key, 0);
	}

	public static JSONArray getJsonArray(JSONObject json, String key) {
		JSONArray array = json.optJSONArray(key);
		return array == null ? new JSONArray() : array;
	}
}
