/*
 * Event carrying a single UserLogoutEvent.LogoutUser, which pairs an online user with its logout
 * state, whereas UserLogoutEvent carries a list of them.
 */
package com.rentedex.ctp.login.event;

import com.rentedex.ctp.event.Event;

public class TerminalLogoutEvent extends Event {

	private static final long serialVersionUID = 9113856897228455685L;

	private UserLogoutEvent.LogoutUser user;

	public UserLogoutEvent.LogoutUser getUser() {
		return user;
	}

	public void setUser(UserLogoutEvent.LogoutUser user) {
		this.user = user;
	}

	public TerminalLogoutEvent(Object source) {
		super(source);
	}

}
