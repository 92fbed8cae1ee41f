/*
 * Built-in formula functions exposed as static methods, each tagged with a @Function alias, title,
 * description and the wf_branch_function category. The text functions delegate to StringUtils.
 */
package com.rentedex.ctp.common.formula;

import com.rentedex.ctp.util.annotation.Function;

import org.apache.commons.lang3.StringUtils;

/**
 * 基础公式
 */
public class BaseFormulas {

	/**
	 * Uses a zero-based start and inherits the StringUtils rules: mid("abcdef", 2, 3) gives "cde",
	 * null input gives null, and a negative start counts from 0.
	 */
	@Function(aliases = "MID", title = "截取文本", description = "从文本字符串中指定的起始位置起返回指定长度的字符。", category = "wf_branch_function")
	public static String mid(String str, int startNum, int numOfChar) {
		return StringUtils.mid(str, startNum, numOfChar);
	}

	/**
	 * left("abcdef", 2) gives "ab", a negative length gives "", and null input gives null, all via
	 * StringUtils.left.
	 */
	@Function(aliases = "LEFT", title = "截取文本左侧", description = "从文本字符串返回左边指定长度的字符。", category = "wf_branch_function")
	public static String left(String str, int numOfChar) {
		return StringUtils.left(str, numOfChar);
	}

	/**
	 * Takes no arguments and returns true on every call.
	 */
	@Function(aliases = "检查ERP库存", title = "检查ERP库存状况", description = "检查ERP库存状况。", category = "wf_branch_function")
	public static boolean checkStock() {
		return true;
	}
}
