/*
 * Keeps the process-wide registry of online users: one OnlineUser per login name, with one
 * LoginInfo per login sign, plus a bounded record of why a login went offline. recordOnline and
 * moveToOffline change the registry under one lock, so adding a sign and removing the last sign
 * cannot interleave; readers use the concurrent map without the lock. An offline reason is keyed
 * by login name and login log id, so only that login sees it, and a new login clears its own key.
 * Going offline also stamps the logout time on the LogonLog row.
 */
package com.rentedex.ctp.login.online;

import com.rentedex.ctp.common.authenticate.domain.LoginUtil;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.DBAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

/**
 * 在线用户登记处：按登录名登记在线用户，每个登录端（login_sign）一条LoginInfo。
 * 某端下线时移除该端的LoginInfo，各端都下线后用户离开登记处；下线原因按登录保留，供getOfflineOperation查询。
 */
public class OnlineRecorder {
	private static final Log LOG = CtpLogFactory.getLog(OnlineRecorder.class);

	/**
	 * 移动端（M1）的并发数由许可授予。本代码不含许可（许可替身一律拒绝），故为0：从不多于许可。
	 */
	private static final int MAX_ONLINE_M1 = 0;

	/** 单位内的移动端并发数，同样由许可授予，为0 */
	private static final int MAX_ONLINE_M1_IN_ACCOUNT = 0;

	/** 保留下线原因的最多条数，旧的先丢弃 */
	private static final int MAX_OFFLINE_RECORDS = 10000;

	/**
	 * Login name to entry; an entry stays only while at least one sign has a LoginInfo.
	 */
	private static final Map<String, OnlineUser> onlineUsers = new ConcurrentHashMap<String, OnlineUser>();

	/** 下线原因，键为 登录名|登录日志id */
	private static final Map<String, Constants.LoginOfflineOperation> offlineOperations = Collections
			.synchronizedMap(new LinkedHashMap<String, Constants.LoginOfflineOperation>() {
				private static final long serialVersionUID = 1L;

				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Constants.LoginOfflineOperation> eldest) {
					// Insertion order plus this check keeps at most MAX_OFFLINE_RECORDS reasons;
					// adding the 10001st drops the oldest.
					return size() > MAX_OFFLINE_RECORDS;
				}
			});

	/**
	 * Guards the compound changes to onlineUsers and to each OnlineUser's LoginInfo map in
	 * recordOnline and moveToOffline.
	 */
	private static final Object lock = new Object();

	private OnlineRecorder() {
	}

	/**
	 * 在线用户，不在线返回null
	 */
	public static OnlineUser getOnlineUser(String loginName) {
		// ConcurrentHashMap rejects a null key, hence the explicit check.
		return loginName == null ? null : onlineUsers.get(loginName);
	}

	/**
	 * 全部在线用户（快照）
	 */
	public static List<OnlineUser> getOnlineUsers() {
		// A copy, so callers can iterate while logins come and go.
		return new ArrayList<OnlineUser>(onlineUsers.values());
	}

	/**
	 * 记录用户在其登录端在线：没有登记则新建OnlineUser；该端原有的LoginInfo被这次登录替换。
	 * 登录标识不是Constants.login_sign之一时抛IllegalArgumentException。
	 */
	public static OnlineUser recordOnline(User user) {
		Constants.login_sign sign = Constants.login_sign.valueOf(user.getLoginSign());
		if (user.getLoginName() == null || sign == null) {
			throw new IllegalArgumentException("online user needs a login name and a known login sign: " + user.getLoginName() + ", " + user.getLoginSign());
		}
		synchronized (lock) {
			OnlineUser onlineUser = onlineUsers.get(user.getLoginName());
			if (onlineUser == null) {
				onlineUser = new OnlineUser(user);
				onlineUsers.put(user.getLoginName(), onlineUser);
			} else {
				// An existing entry keeps its user data; only the last login time changes.
				onlineUser.setLastLoginTime(user.getLoginTimestamp());
			}
			onlineUser.setLoginSign(sign.getKey());
			// Replaces any LoginInfo already on this sign, so an older login there is dropped
			// without a recorded reason.
			onlineUser.addLoginInfo(sign, onlineUser.new LoginInfo(user));
			onlineUser.clearOfflineCount(sign.getKey());
			// Clears any stale reason for this exact login, e.g. after a timeout the same session
			// is re-registered and reads as online again.
			offlineOperations.remove(offlineKey(user.getLoginName(), user.getLoginLogId()));
			return onlineUser;
		}
	}

	/**
	 * 让用户在loginSign端下线，记下原因与登录日志的退出时间；该端不在线时什么也不做
	 */
	public static void moveToOffline(String loginName, int loginSign, Constants.LoginOfflineOperation operation) {
		Constants.login_sign sign = Constants.login_sign.valueOf(loginSign);
		OnlineUser.LoginInfo info;
		synchronized (lock) {
			OnlineUser onlineUser = getOnlineUser(loginName);
			if (onlineUser == null || sign == null) {
				return;
			}
			// Removes the sign's LoginInfo; a user with no signs left is marked offline and leaves
			// the registry.
			info = onlineUser.getLoginInfoMap().remove(sign);
			if (info == null) {
				return;
			}
			if (onlineUser.getLoginInfoMap().isEmpty()) {
				onlineUser.setState(Constants.LoginUserState.offline);
				onlineUsers.remove(loginName);
			}
			// A login with log id 42 is recorded under its name followed by "|42".
			offlineOperations.put(offlineKey(loginName, info.getLoginLogId()), operation);
		}
		// The logout time is written after the lock is released, so a slow database does not hold
		// up other logins.
		if (info.getLoginLogId() != null) {
			recordLogoutTime(info.getLoginLogId());
		}
	}

	/**
	 * 这次登录（登录名与登录日志id）被移下线的原因；仍在线或无记录时为null
	 */
	public static Constants.LoginOfflineOperation getOfflineOperation(String loginName, Long loginLogId) {
		return offlineOperations.get(offlineKey(loginName, loginLogId));
	}

	/**
	 * 移动端在线人数
	 */
	public static int getOnlineUserNumber4M1() {
		int number = 0;
		for (OnlineUser onlineUser : onlineUsers.values()) {
			// Counts users, with LoginUtil deciding which are mobile.
			if (LoginUtil.isFromM1(onlineUser)) {
				number++;
			}
		}
		return number;
	}

	/**
	 * 许可授予的移动端并发数
	 */
	public static int getMaxOnlineM1() {
		return MAX_ONLINE_M1;
	}

	/**
	 * 移动端在线人数是否已达许可的并发数（再登录一人即超出）
	 */
	public static boolean isExceedMaxLoginNumberM1() {
		// With the limit at 0, any count, including 0, reaches it, so this returns true.
		return getOnlineUserNumber4M1() >= getMaxOnlineM1();
	}

	/**
	 * 单位内（移动端登录的当前单位）的移动端在线人数是否已达许可的单位并发数
	 */
	public static boolean isExceedMaxLoginNumberM1InAccount(long accountId) {
		int number = 0;
		for (OnlineUser onlineUser : onlineUsers.values()) {
			OnlineUser.LoginInfo info = onlineUser.getLoginInfoByLoginSign(Constants.login_sign.phone.getKey());
			// The account id is unboxed only after the null check.
			if (info != null && info.getCurrentAccountId() != null && info.getCurrentAccountId() == accountId) {
				number++;
			}
		}
		// The same comparison: with MAX_ONLINE_M1_IN_ACCOUNT at 0, this returns true for any
		// account.
		return number >= MAX_ONLINE_M1_IN_ACCOUNT;
	}

	private static String offlineKey(String loginName, Long loginLogId) {
		// A null log id still gives a key, ending in "|null".
		return loginName + "|" + loginLogId;
	}

	/**
	 * 登录日志记下退出时间；写库失败不妨碍下线，只记错误
	 */
	private static void recordLogoutTime(Long loginLogId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("logoutTime", new Date());
		params.put("id", loginLogId);
		try {
			DBAgent.bulkUpdate("update LogonLog set logoutTime = :logoutTime where id = :id", params);
		} catch (RuntimeException e) {
			LOG.error("登录日志记录退出时间失败：" + loginLogId, e);
		}
	}
}
