/*
 * Static environment lookups. The web root comes from AppContext when running in a servlet
 * container and from ctp.application.folder otherwise. Distributed mode is on only for the exact
 * string "true".
 */
package com.rentedex.ctp.common;

import com.rentedex.ctp.common.constants.SystemProperties;

public class SystemEnvironment {
	private static String applicationFolder;

	static void setApplicationFolder(String folder) {
		applicationFolder = folder;
	}

	/**
	 * Web应用根目录；容器外运行时取配置项ctp.application.folder
	 */
	public static String getApplicationFolder() {
		if (applicationFolder != null) {
			return applicationFolder;
		}
		return SystemProperties.getInstance().getProperty("ctp.application.folder");
	}

	public static boolean isDistributedMode() {
		return "true".equals(SystemProperties.getInstance().getProperty("ctp.distributed.mode"));
	}
}
