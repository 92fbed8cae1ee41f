/*
 * Checked business exception whose message may be an i18n key. getMessage resolves the key with
 * its args through ResourceUtil on every call; constructors that take no key fall back to
 * Throwable's message. code and fullPage are extra flags that BaseController reads to choose the
 * error view.
 */
package com.rentedex.ctp.common.exceptions;

import com.rentedex.ctp.common.i18n.ResourceUtil;

/**
 * 业务异常；消息可为国际化key，按当前语种解析并填入参数
 */
public class BusinessException extends Exception {
	private static final long serialVersionUID = 1L;

	private String key;
	private Object[] args;
	private String code;
	private boolean fullPage;

	public BusinessException() {
		super();
	}

	public BusinessException(Throwable cause) {
		super(cause);
	}

	public BusinessException(String key, Object... args) {
		super(key);
		this.key = key;
		this.args = args;
	}

	public BusinessException(Throwable cause, String key, Object... args) {
		super(key, cause);
		this.key = key;
		this.args = args;
	}

	@Override
	public String getMessage() {
		if (key == null) {
			return super.getMessage();
		}
		return ResourceUtil.getStringByParams(key, args);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isFullPage() {
		return fullPage;
	}

	public void setFullPage(boolean fullPage) {
		this.fullPage = fullPage;
	}
}
