package com.rentedex.ctp.login;

/**
 * Message tied to an online state code, with args filling the per-message text.
 */
interface OnlineStateMessage {
	/**
	 * 获取在线状态
	 * @return 在线状态码
	 */
	String getCode();
	
	/**
	 * 获取差异化消息
	 * @param args 可变性参数
	 * @return 差异化消息
	 */
	String getMessage(Object... args);
	
	/**
	 * 获取msg的json形式对象
	 * @param args 可变性参数
	 * @return json
	 */
	String toJSON(Object... args);
}
