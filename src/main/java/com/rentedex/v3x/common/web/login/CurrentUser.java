/*
 * Keeps one User per thread. A pooled thread keeps its user until remove is called.
 */
package com.rentedex.v3x.common.web.login;

import com.rentedex.ctp.common.authenticate.domain.User;

/**
 * 绑定到当前线程的登录用户
 */
public class CurrentUser {
	private static final ThreadLocal<User> current = new ThreadLocal<User>();

	public static void set(User user) {
		current.set(user);
	}

	public static User get() {
		return current.get();
	}

	public static void remove() {
		current.remove();
	}
}
