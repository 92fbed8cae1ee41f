/*
 * Serializable holder for a logged-in user's identity and session details;
 * AppContext.getCurrentUser reads it from the thread context.
 */
package com.rentedex.ctp.common.authenticate.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 登录用户
 */
public class User implements Serializable {
	/**
	 * The fixed UID keeps serialized users readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;
	private String loginName;
	private String name;
	private Long accountId;
	private Long loginAccount;
	/**
	 * Holds an int key of Constants.login_sign, e.g. 1 for pc or 2 for phone. It defaults to 0,
	 * which matches no sign, so login_sign.valueOf(0) returns null.
	 */
	private int loginSign;
	private Long loginLogId;
	private Date loginTimestamp;
	private String userAgentFrom;
	private String sessionId;
	private String remoteAddr;
	/**
	 * Empty rather than null by default, so string operations on it need no null check.
	 */
	private String nodeIndex = "";
	/**
	 * A freshly built user has externalType 0 and counts as internal until told otherwise.
	 */
	private Integer externalType = 0;
	private boolean internal = true;
	private boolean admin;
	/**
	 * Taken from the JVM default zone when the object is constructed, not when the user logs in.
	 */
	private TimeZone timeZone = TimeZone.getDefault();
	/**
	 * Stays null until set; AppContext.getLocale then falls back to simplified Chinese.
	 */
	private Locale locale;
	/**
	 * Extra attributes by name; getProperty returns null for absent names. Because this map is
	 * part of the serialized state, every stored value must itself be Serializable or serializing
	 * the user throws NotSerializableException.
	 */
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public Long getLoginAccount() {
		return loginAccount;
	}

	public void setLoginAccount(Long loginAccount) {
		this.loginAccount = loginAccount;
	}

	public int getLoginSign() {
		return loginSign;
	}

	public void setLoginSign(int loginSign) {
		this.loginSign = loginSign;
	}

	public Long getLoginLogId() {
		return loginLogId;
	}

	public void setLoginLogId(Long loginLogId) {
		this.loginLogId = loginLogId;
	}

	public Date getLoginTimestamp() {
		return loginTimestamp;
	}

	public void setLoginTimestamp(Date loginTimestamp) {
		this.loginTimestamp = loginTimestamp;
	}

	public String getUserAgentFrom() {
		return userAgentFrom;
	}

	public void setUserAgentFrom(String userAgentFrom) {
		this.userAgentFrom = userAgentFrom;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	public String getNodeIndex() {
		return nodeIndex;
	}

	public void setNodeIndex(String nodeIndex) {
		this.nodeIndex = nodeIndex;
	}

	public Integer getExternalType() {
		return externalType;
	}

	public void setExternalType(Integer externalType) {
		this.externalType = externalType;
	}

	public boolean isInternal() {
		return internal;
	}

	public void setInternal(boolean internal) {
		this.internal = internal;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
