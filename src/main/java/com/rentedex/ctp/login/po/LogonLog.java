/*
 * Maps one login to a row of ctp_logon_log. OnlineManagerImpl.createLog fills and saves the row at
 * login and stores its id on the user. OnlineRecorder later sets logout_time through an HQL bulk
 * update when that login goes offline. The id and its setters come from BasePO.
 */
package com.rentedex.ctp.login.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 登录日志：一次登录一行，下线时记下退出时间
 */
@Entity
@Table(name = "ctp_logon_log")
public class LogonLog extends BasePO {
	private static final long serialVersionUID = 1L;

	/**
	 * User and account ids are plain numbers, with no mapped relations.
	 */
	@Column(name = "user_id")
	private Long userId;

	@Column(name = "account_id")
	private Long accountId;

	@Column(name = "login_account_id")
	private Long loginAccountId;

	/** 登录标识，见Constants.login_sign */
	@Column(name = "logon_log_sign")
	private int loginSign;

	@Column(name = "user_agent", length = 255)
	private String userAgent;

	/**
	 * Stored as a full timestamp, including the time of day.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "logon_time")
	private Date logonTime;

	/**
	 * Null until the login goes offline through OnlineRecorder.moveToOffline.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "logout_time")
	private Date logoutTime;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public Long getLoginAccountId() {
		return loginAccountId;
	}

	public void setLoginAccountId(Long loginAccountId) {
		this.loginAccountId = loginAccountId;
	}

	public int getLoginSign() {
		return loginSign;
	}

	public void setLoginSign(int loginSign) {
		this.loginSign = loginSign;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public Date getLogonTime() {
		return logonTime;
	}

	public void setLogonTime(Date logonTime) {
		this.logonTime = logonTime;
	}

	public Date getLogoutTime() {
		return logoutTime;
	}

	public void setLogoutTime(Date logoutTime) {
		this.logoutTime = logoutTime;
	}
}
