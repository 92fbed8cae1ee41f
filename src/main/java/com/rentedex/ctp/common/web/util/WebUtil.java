/*
 * Looks up the HTTP request bound to the current thread through Spring's request context; the
 * instanceof check also yields null when no context is bound or it is not servlet-based.
 */
package com.rentedex.ctp.common.web.util;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class WebUtil {
	/**
	 * 当前线程的HTTP请求，不在请求中时为null
	 */
	public static HttpServletRequest getRequest() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (attributes instanceof ServletRequestAttributes) {
			return ((ServletRequestAttributes) attributes).getRequest();
		}
		return null;
	}
}
