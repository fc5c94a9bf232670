/*
 * Serializes an object to JSON with a new Gson instance, using the given type to decide which
 * fields are written.
 */
package com.velratro.android.utils;

import com.google.gson.Gson;

/**
 * 对象转JSON
 */
public class JsonUtil {
	public static String objectToString(Object object, Class<?> type) {
		return new Gson().toJson(object, type);
	}
}
