/*
 * Turns request and map data into typed values: a JSON parameter of the current request becomes a
 * Map, map values become Strings, and a map becomes a bean through fastjson's type conversion.
 */
package com.rentedex.ctp.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rentedex.ctp.common.web.util.WebUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ParamUtil {

	/**
	 * 当前请求中名为domain的参数（JSON对象）转成的Map；没有该参数时为空Map
	 */
	public static Map<String, Object> getJsonDomain(String domain) {
		Map<String, Object> result = new HashMap<String, Object>();
		HttpServletRequest request = WebUtil.getRequest();
		// With no current request, the method returns an empty map instead of failing.
		String json = request == null ? null : request.getParameter(domain);
		if (json != null && !json.trim().isEmpty()) {
			result.putAll(JSON.parseObject(json));
		}
		return result;
	}

	public static String getString(Map<String, ?> map, String key) {
		return getString(map, key, null);
	}

	public static String getString(Map<String, ?> map, String key, String defaultValue) {
		Object value = map == null ? null : map.get(key);
		// Any non-null value becomes text through String.valueOf, so an Integer 14 gives "14".
		// Only a missing key or a null value yields the default.
		return value == null ? defaultValue : String.valueOf(value);
	}

	/**
	 * 按属性名把map转成bean，类型按需转换；ignoreEmpty为true时跳过空字符串的值
	 */
	public static Object mapToBean(Map<String, ?> map, Class<?> clazz, boolean ignoreEmpty) {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, ?> e : map.entrySet()) {
			// Only empty strings are dropped; null values are still copied. For name "" and
			// moduleType "14" with ignoreEmpty true, only moduleType reaches the bean.
			if (!(ignoreEmpty && "".equals(e.getValue()))) {
				json.put(e.getKey(), e.getValue());
			}
		}
		return json.toJavaObject(clazz);
	}
}
