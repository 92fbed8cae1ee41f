/*
 * Declares a store of monitoring entries grouped by key and named by a buffer type, with string
 * values added and read back per key.
 */
package com.rentedex.ctp.common.monitor;

import java.util.List;

/**
 * 监控缓冲：按key收集监控信息
 */
public interface MonitorBuffer {

	public String getBufferType();

	/**
	 * 加入一条监控信息，返回key下的条数；已有相同信息时返回-1
	 */
	public int addBuffer(String key, String... values);

	public List<?> getBuffer(String key);
}
