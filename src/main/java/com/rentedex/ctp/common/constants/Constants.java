/*
 * Groups the enums for login state, online sub-state, login sign and offline reason.
 */
package com.rentedex.ctp.common.constants;

public class Constants {

	/**
	 * 用户登录状态
	 */
	public static enum LoginUserState {
		online, offline
	}

	/**
	 * 在线子状态，按序号对应updateOnlineSubState的值
	 */
	public static enum LoginUserOnlineSubState {
		normal, leave, busy
	}

	/**
	 * 登录标识，与LoginSignEnum的key一致
	 */
	public static enum login_sign {
		pc(1), phone(2), ucpc(4), wechat(8), rest(10);

		private final int key;

		login_sign(int key) {
			this.key = key;
		}

		public int getKey() {
			return key;
		}

		/**
		 * Looks up a sign by its numeric key rather than by name as the generated valueOf(String)
		 * does; a key that no sign has, such as 3, returns null.
		 */
		public static login_sign valueOf(int key) {
			for (login_sign sign : values()) {
				if (sign.key == key) {
					return sign;
				}
			}
			return null;
		}
	}

	/**
	 * 用户下线的原因
	 */
	public static enum LoginOfflineOperation {
		loginAnotherone, adminKickoff, timeout, logout
	}
}
