/*
 * Immutable name and type pair for one parameter of a reflected method, created by CtpFunction in
 * parameter order.
 */
package com.rentedex.ctp.common.function;

/**
 * Java函数的一个参数：名称与类型
 */
public class CtpFunctionParameter {
	private final String name;
	private final Class<?> type;

	public CtpFunctionParameter(String name, Class<?> type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Class<?> getType() {
		return type;
	}
}
