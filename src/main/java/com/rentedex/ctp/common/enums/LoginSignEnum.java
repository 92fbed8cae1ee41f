/*
 * Defines login channels, each pairing an integer code with a resource key; getEnum maps a code
 * back to its constant, getText resolves the key to localized text, and getValue returns the code
 * as a string.
 */
package com.rentedex.ctp.common.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum LoginSignEnum implements EnumsCode {

	pc(1, "online.loginType.pc"), phone(2, "online.loginType.m3"),
	ucpc(4, "online.loginType.ucpc"), wechat(8, "online.loginType.weixin"),
	rest(10, "online.loginType.rest");


	private int value;
	private String text;

	LoginSignEnum(int value, String text) {
		this.value = value;
		this.text = text;
	}

	public int getKey() {
		return this.value;
	}

	/**
	 * Scans every constant in declaration order; an unmatched code such as 3 returns null, so
	 * callers must check for it.
	 */
	public static LoginSignEnum getEnum(int key) {
		LoginSignEnum[] enums = LoginSignEnum.values();
		for (LoginSignEnum sign : enums) {
			if (sign.getKey() == key) {
				return sign;
			}
		}
		return null;
	}

	@Override
	public String getText() {
		return ResourceUtil.getString(text);
	}

	@Override
	public String getValue() {
		return String.valueOf(this.value);
	}

}
