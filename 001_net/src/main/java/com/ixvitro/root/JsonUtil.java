/*
 * Reads one string field from JSON text and catches every parse or type error.
 */
package com.ixvitro.root;

import org.json.JSONObject;

public class JsonUtil {

	/**
	 * The string under key in the JSON object text; defaultValue when the text is not an object or
	 * has no such key.
	 */
	public static String getJsonString(String json, String key, String defaultValue) {
		try {
			JSONObject object = new JSONObject(json);
			// getString turns a non-string value such as 5 into the text "5".
			return object.has(key) ? object.getString(key) : defaultValue;
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
