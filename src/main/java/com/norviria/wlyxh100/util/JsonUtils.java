/*
 * Reads single typed values out of JSON text or a parsed JSONObject with org.json. Each String
 * overload parses the whole text again on every call. A key that is absent or holds JSON null
 * yields null, or 0 for getInt. Malformed JSON is caught and printed, so callers get the same
 * empty result as for a missing key instead of an exception.
 */
package com.norviria.wlyxh100.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * 获取Double值
	 * @param name
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static Double getDouble(String name, String param) throws Exception{
		
		Double value = null;
		try {
			JSONObject j = new JSONObject(param);
			// isNull is true both for a missing key and for an explicit JSON null, so the two
			// cases cannot be told apart.
			if (!j.isNull(name)) {
				// A value that cannot be read as a number throws JSONException, which is caught
				// and leaves the result null.
				value = j.getDouble(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	
	public static JSONObject getJSONObject(String param) throws Exception{
		JSONObject j = null;
		try {
			// Malformed text is caught here and null is returned.
			j = new JSONObject(param);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j;
	}
	
	/**
	 * 获取Json对象
	 * @param name 键值
	 * @param param json格式数据
	 * @return
	 * @throws Exception
	 */
	public static JSONObject getJSONObject(String name, String param) throws Exception{
		JSONObject j = null;
		try {
			JSONObject jsons = new JSONObject(param);
			if (!jsons.isNull(name)) {
				j = jsons.getJSONObject(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j;
	}
	
	/**
	 * 获取Json数组
	 * @param name
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static JSONArray getJSONArray(String name, String param) throws Exception{
		JSONArray ja = null;
		try {
			JSONObject j = new JSONObject(param);
			if (!j.isNull(name)) {
				ja = j.getJSONArray(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ja;
	}
	
	
	
	
	/**
	 * 获取整型
	 * @param name
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static int getInt(String name, String param) throws Exception{
		// 0 doubles as the result for missing, null, non-numeric or unparsable input, so it cannot
		// be told apart from a real 0.
		int value = 0;
		try {
			JSONObject j = new JSONObject(param);
			if (!j.isNull(name)) {
				value = j.getInt(name);
			}
		} catch (Exception  e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * 检查json数据中是否有对应的key
	 * @param name
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static boolean checkHas(String name, String param) throws Exception{
		boolean value = false;
		try {
			JSONObject j = new JSONObject(param);
			// has() is true even when the value is JSON null, unlike the getters, which treat null
			// as missing.
			value = j.has(name);
		} catch (Exception  e) {
			e.printStackTrace();
		}
		return value;
	}
	
	
	/**
	 * 获取字符串
	 * @param name
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static String getString(String name, String param) throws Exception{
		String value = null;
		try {
			JSONObject j = new JSONObject(param);
			if (!j.isNull(name)) {
				value = j.getString(name);
			}
		} catch (Exception  e) {
			e.printStackTrace();
		}
		return value;
	}
	
	
	/**
	 * 获取字符串
	 * @param name
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static String getString(String name, JSONObject param) throws Exception{
		String value = null;
		try {
			// A null param throws NullPointerException here; it is caught and null is returned.
			if (!param.isNull(name)) {
				value = param.getString(name);
			}
		} catch (Exception  e) {
			e.printStackTrace();
		}
		return value;
	}
	
	
	public static Long getLong(String name, JSONObject param) throws Exception{
		Long value = null;
		try {
			if (!param.isNull(name)) {
				value = param.getLong(name);
			}
		} catch (Exception  e) {
			e.printStackTrace();
		}
		return value;
	}

	
	
	public static Long getLong(String name, String param) throws Exception{
		Long value = null;
		try {
			JSONObject j = new JSONObject(param);
			if (!j.isNull(name)) {
				value = j.getLong(name);
			}
		} catch (Exception  e) {
			e.printStackTrace();
		}
		return value;
	}
	
	
}
