package com.fz.gamesdk.extend.util;

import org.json.JSONObject;

public class JsonUtils {

	/**
	 * The value under key in a JSON object text, as text: nested objects and arrays come back as
	 * their JSON, so calls can be chained. Null, empty or invalid JSON and a missing key give "".
	 */
	public static String getValue(String json, String key) {
		if (StringUtils.isNull(json) || key == null) {
			return "";
		}
		try {
			Object value = new JSONObject(json).opt(key);
			if (value == null || value == JSONObject.NULL) {
				return "";
			}
			return value.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
