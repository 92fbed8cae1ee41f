/*
 * getCurrentServerType matches ctp.server.type against the constant names ignoring case, e.g.
 * "tomcat" gives Tomcat; a missing or unknown value yields Jetty.
 */
package com.rentedex.ctp.common.constants;

/**
 * 应用服务器类型，当前类型取配置项ctp.server.type
 */
public enum ServerTypeEnum {
	Tomcat, Jetty, Weblogic, Websphere;

	public static ServerTypeEnum getCurrentServerType() {
		String type = SystemProperties.getInstance().getProperty("ctp.server.type");
		for (ServerTypeEnum e : values()) {
			if (e.name().equalsIgnoreCase(type)) {
				return e;
			}
		}
		return Jetty;
	}
}
