/*
 * Stand-in for the platform's licence (permission part), which is not part of this code. It always refuses:
 * it grants no mobile (M1) permission type, so LoginUtil.checkMobileLicense answers ERROR_DOG_EXPIRED.
 */
package com.rentedex.ctp.permission.bo;

/**
 * 许可的权限信息：不授予任何移动端许可类型
 */
public class LicensePerInfo {
	private static final LicensePerInfo INSTANCE = new LicensePerInfo();

	private LicensePerInfo() {
	}

	public static LicensePerInfo getInstance(String key) {
		return INSTANCE;
	}

	/**
	 * 移动端许可类型；许可未授予，返回null
	 */
	public String getM1PermissionType() {
		return null;
	}
}
