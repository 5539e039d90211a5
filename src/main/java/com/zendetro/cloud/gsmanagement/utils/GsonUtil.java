package com.zendetro.cloud.gsmanagement.utils;

import com.google.gson.Gson;

/**
 * JSON conversion of the app's beans through one shared Gson.
 */
public class GsonUtil {

	private static final Gson GSON = new Gson();

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}

	public static <T> T fromJson(String json, Class<T> cls) {
		return GSON.fromJson(json, cls);
	}
}
