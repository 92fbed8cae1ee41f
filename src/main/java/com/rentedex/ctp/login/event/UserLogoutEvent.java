/*
 * Event carrying a list of logged-out users, each a LogoutUser that pairs an OnlineUser with a
 * StateEnum value; the list is supplied through the setter after construction.
 */
package com.rentedex.ctp.login.event;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.login.online.OnlineUser;

import java.io.Serializable;
import java.util.List;

public class UserLogoutEvent  extends Event{

	private static final long serialVersionUID = -1047515184168682047L;

	private List<LogoutUser> users;
	
	
	public enum StateEnum {
		Normal,
		Timeout,
		AdminKickoff,
		KickOff,
		LoginAnotherone,
		NetworkOff,
		ChangePassword,
		Other
	}

	public List<LogoutUser> getUsers() {
		return users;
	}

	public void setUsers(List<LogoutUser> users) {
		this.users = users;
	}

	/**
	 * Holder for one entry of that list; both fields stay null until set.
	 */
	public static class LogoutUser implements Serializable{
		private OnlineUser user;
		private StateEnum state;
		
		public StateEnum getState() {
			return state;
		}
		public void setState(StateEnum state) {
			this.state = state;
		}
		public OnlineUser getUser() {
			return user;
		}
		public void setUser(OnlineUser user) {
			this.user = user;
		}
		
	}

	public  UserLogoutEvent(Object source) {
		super(source);
	}
}
