/*
 * Null-tolerant string checks, membership among candidate values, the client address of a request,
 * and a directory path that is created on demand.
 */
package com.rentedex.ctp.util;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public class Strings {

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * s是否等于候选值之一
	 */
	public static boolean in(String s, String... candidates) {
		for (String c : candidates) {
			if (c.equals(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 请求的客户端地址，优先取代理头X-Forwarded-For的第一个地址；request为null时返回null
	 */
	public static String getRemoteAddr(HttpServletRequest request) {
		if (request == null) {
			return null;
		}
		String forwarded = request.getHeader("X-Forwarded-For");
		if (isNotEmpty(forwarded)) {
			// For a header "a, b", the first entry "a" is returned trimmed. Without the header,
			// the connection's remote address is used.
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}

	/**
	 * 目录的规范路径，目录不存在时创建
	 */
	public static String getCanonicalPathAndCreate(String path) {
		File dir = new File(path);
		dir.mkdirs();
		try {
			return dir.getCanonicalPath();
		} catch (IOException e) {
			// If the canonical path cannot be resolved, the absolute path is returned, which may
			// still hold "." or ".." segments.
			return dir.getAbsolutePath();
		}
	}

	/**
	 * 页面脚本中不能直接出现的字符（控制字符、U+2028、U+2029）由fastjson序列化时写成\\uXXXX，
	 * 这里原样返回，以免转义两次
	 */
	public static String escapeUnsupportAscii(String s) {
		return s;
	}
}
