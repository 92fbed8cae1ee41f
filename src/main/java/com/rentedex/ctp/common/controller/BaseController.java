/*
 * Base for multi-action controllers. The request parameter method names the handler to run, and
 * without it index runs, which answers 404 unless a subclass overrides it. MultiActionController
 * detects handleBusinessException by its signature and uses it to render a BusinessException
 * thrown from an action as a view carrying the message.
 */
package com.rentedex.ctp.common.controller;

import com.rentedex.ctp.common.exceptions.BusinessException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;
import org.springframework.web.servlet.mvc.multiaction.ParameterMethodNameResolver;

/**
 * 控制器基类：请求参数method选择处理方法，缺省为index
 */
public class BaseController extends MultiActionController {

	public BaseController() {
		ParameterMethodNameResolver resolver = new ParameterMethodNameResolver();
		resolver.setParamName("method");
		resolver.setDefaultMethodName("index");
		setMethodNameResolver(resolver);
	}

	public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
		// Returning null tells Spring MVC the response is already complete after sendError.
		return null;
	}

	/**
	 * 业务异常显示为带消息的页面；整页且code为invalid_resource_code时显示无权访问页面
	 */
	public ModelAndView handleBusinessException(HttpServletRequest request, HttpServletResponse response, BusinessException e) {
		// Only a full-page exception whose code is invalid_resource_code goes to common/noAccess;
		// every other case, including a null code, goes to common/error.
		String view = e.isFullPage() && "invalid_resource_code".equals(e.getCode()) ? "common/noAccess" : "common/error";
		return new ModelAndView(view, "message", e.getMessage());
	}
}
