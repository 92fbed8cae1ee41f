/*
 * Base class for startup hooks. AppContext calls initialize once per refresh of its own context,
 * lowest getSortOrder first, and the default order is 0.
 */
package com.rentedex.ctp.common;

/**
 * 系统初始化器：Spring容器启动后，AppContext按getSortOrder升序调用每个初始化器的initialize
 */
public abstract class AbstractSystemInitializer {

	public abstract void initialize();

	public int getSortOrder() {
		return 0;
	}
}
