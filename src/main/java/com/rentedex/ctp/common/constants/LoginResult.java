/*
 * Value object wrapping an integer result code. Equality and hashCode use only the code, so a new
 * LoginResult(0) equals OK, and isOK is true for it.
 */
package com.rentedex.ctp.common.constants;

/**
 * 登录校验结果
 */
public class LoginResult {
	public static final LoginResult OK = new LoginResult(0);
	public static final LoginResult ERROR_DOG_EXPIRED = new LoginResult(4002);

	private final int code;

	public LoginResult(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public boolean isOK() {
		return code == OK.code;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LoginResult && ((LoginResult) o).code == code;
	}

	@Override
	public int hashCode() {
		return code;
	}

	@Override
	public String toString() {
		return "LoginResult[" + code + "]";
	}
}
