/*
 * Static, non-instantiable helper. isFromM1 is true when the online user has a login entry under
 * the phone sign's key (2); a null user gives false.
 */
package com.rentedex.ctp.common.authenticate.domain;

import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.login.online.OnlineUser;

/**
 * 在线用户的登录端判断
 */
public class LoginUtil {

	private LoginUtil() {
	}

	/**
	 * 用户是否在移动端（M1，login_sign.phone）在线
	 */
	public static boolean isFromM1(OnlineUser onlineUser) {
		return onlineUser != null && onlineUser.getLoginInfoByLoginSign(Constants.login_sign.phone.getKey()) != null;
	}
}
