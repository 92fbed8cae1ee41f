/*
 * Hands out Commons Logging loggers per class, giving the platform's classes one shared entry
 * point for loggers.
 */
package com.rentedex.ctp.common.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CtpLogFactory {
	public static Log getLog(Class<?> clazz) {
		return LogFactory.getLog(clazz);
	}
}
