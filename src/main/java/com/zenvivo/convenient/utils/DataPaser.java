/*
 * Converts objects to JSON and back through one Gson instance, created on first use and kept in a
 * static field. Parsing strips a leading UTF-8 BOM, and on a parse failure it logs the message and
 * returns null.
 */
package com.zenvivo.convenient.utils;

import com.google.gson.Gson;

/**
 * 数据转换类
 * 
 * 
 */
public class DataPaser {

	public static Gson gson;

	public static <T> String bean2Json(T bean) {
		return getGson().toJson(bean);
	}

	public static Gson getGson() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}

	/**
	 * 将json字符串转换成实体
	 * 
	 * @param json
	 * @param clazz
	 * @return
	 */
	public static <T> T json2Bean(String json, Class<T> clazz) {
		// 为了去除utf-8文件带BOM标记头出现异常
		if (json != null && json.startsWith("\uFEFF")) {
			json = json.substring(1);
		}
		Gson gson = getGson();
		T t = null;
		try {

			t = gson.fromJson(json, clazz);
		} catch (Exception e) {
			LogUtils.i("DataPaser", e.getMessage());
		}

		return t;
	}

}
