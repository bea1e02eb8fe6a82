/*
 * Wraps one shared Gson that skips fields without @Expose. The parse methods log any failure and
 * return null instead of throwing.
 */
package com.belvilor.android.framework.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Json与对象转换，只处理标注了@Expose的字段
 */
public class JsonUtil {

	/**
	 * Gson instances are thread-safe, so one static copy serves every caller.
	 */
	private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	public static Gson getGson() {
		return GSON;
	}

	/**
	 * 解析失败时返回null
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			return GSON.fromJson(json, clazz);
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	public static Object fromJson(String json, Type type) {
		try {
			return GSON.fromJson(json, type);
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	/**
	 * type must describe a List, such as a TypeToken for List<Topic>, or the returned value will
	 * not match List<T>.
	 */
	public static <T> List<T> fromJsonToList(String json, Type type) {
		try {
			return GSON.fromJson(json, type);
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	public static String toJson(Object obj) {
		return GSON.toJson(obj);
	}
}
