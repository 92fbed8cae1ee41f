/*
 * Serves online-user queries and updates by reading and changing the shared registry in
 * OnlineRecorder, and writes one LogonLog row per login whose id links the session to its online
 * entry and to any later offline reason. The user's entry for the session's login sign, compared
 * by login log id, decides whether this session is still the live one; an entry replaced by a
 * newer login on the same sign reads as offline. Member locations and the set of reminded mobile
 * logins live only in this instance's memory and are lost on restart.
 */
package com.rentedex.ctp.login.online;

import com.alibaba.fastjson.JSONObject;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.login.po.LogonLog;
import com.rentedex.ctp.util.DBAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 在线用户管理：在线登记见OnlineRecorder，登录日志写LogonLog；成员最后位置保存在内存中
 */
public class OnlineManagerImpl implements OnlineManager {

	/**
	 * Keys of the per-member location maps; setLngLat writes only X and Y, while CITY and PROVINCE
	 * come from whatever putMemberLastLocation stored.
	 */
	private static final String CITY = "city";
	private static final String PROVINCE = "province";
	private static final String X = "x";
	private static final String Y = "y";

	/** 多久没有心跳即算离线（分钟） */
	private int offlineMinute = 5;

	/** 成员id -> 最后的位置信息 */
	private final Map<Long, HashMap<String, Object>> memberLocations = new ConcurrentHashMap<Long, HashMap<String, Object>>();

	/** 已提醒过的移动端登录 */
	private final Set<OnlineUser.LoginInfo> remindedMobileLogins = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<OnlineUser.LoginInfo, Boolean>()));

	public void setOfflineMinute(int offlineMinute) {
		this.offlineMinute = offlineMinute;
	}

	@Override
	public void createLog(User user) {
		// A missing login time is filled in and written back to the user, so the log row and the
		// user object carry the same timestamp.
		Date logonTime = user.getLoginTimestamp();
		if (logonTime == null) {
			logonTime = new Date();
			user.setLoginTimestamp(logonTime);
		}
		LogonLog log = new LogonLog();
		log.setNewId();
		log.setUserId(user.getId());
		log.setAccountId(user.getAccountId());
		log.setLoginAccountId(user.getLoginAccount());
		log.setLoginSign(user.getLoginSign());
		log.setUserAgent(user.getUserAgentFrom());
		log.setLogonTime(logonTime);
		DBAgent.save(log);
		// This log id is what recordOnline, getOfflineOperation and sameLog later match against,
		// so this should run before updateOnlineState for the same login.
		user.setLoginLogId(log.getId());
	}

	@Override
	public void updateOnlineState(User user) {
		// Creates the registry entry or replaces the LoginInfo on the user's sign; recordOnline
		// throws on a missing name or unknown sign.
		OnlineRecorder.recordOnline(user);
	}

	@Override
	public Constants.LoginOfflineOperation getOfflineOperation(User user) {
		// Null while this login (name plus log id) is still online, or once its reason has been
		// dropped from the bounded record.
		return OnlineRecorder.getOfflineOperation(user.getLoginName(), user.getLoginLogId());
	}

	@Override
	public int getOnlineNumber() {
		// Counts users, not logins: a user online on several signs counts once.
		return OnlineRecorder.getOnlineUsers().size();
	}

	/**
	 * accountId为null时不分单位
	 */
	@Override
	public int getOnlineNumber(Long accountId) {
		return getOnlineList(accountId).size();
	}

	@Override
	public List<OnlineUser> getOnlineList() {
		return OnlineRecorder.getOnlineUsers();
	}

	/**
	 * 当前登录在该单位的在线用户；accountId为null时为全部
	 */
	@Override
	public List<OnlineUser> getOnlineList(Long accountId) {
		List<OnlineUser> list = OnlineRecorder.getOnlineUsers();
		if (accountId == null) {
			return list;
		}
		List<OnlineUser> result = new ArrayList<OnlineUser>();
		for (OnlineUser onlineUser : list) {
			// A user counts for every account in getLoginAccounts, so one user may appear in the
			// lists of several accounts.
			if (onlineUser.getLoginAccounts().contains(accountId)) {
				result.add(onlineUser);
			}
		}
		return result;
	}

	/**
	 * 用户id -> 在线用户
	 */
	@Override
	public Map<Long, OnlineUser> getOnlineMap(Long accountId) {
		// Keeps the snapshot's order; two entries with the same internal id would leave only the
		// later one.
		Map<Long, OnlineUser> map = new LinkedHashMap<Long, OnlineUser>();
		for (OnlineUser onlineUser : getOnlineList(accountId)) {
			map.put(onlineUser.getInternalId(), onlineUser);
		}
		return map;
	}

	@Override
	public boolean isOnline(String loginName) {
		return OnlineRecorder.getOnlineUser(loginName) != null;
	}

	@Override
	public boolean isOnline(String loginName, Constants.login_sign loginSgin) {
		OnlineUser onlineUser = OnlineRecorder.getOnlineUser(loginName);
		// True only when the user has an entry on that exact sign; a null sign gives false rather
		// than an error.
		return onlineUser != null && loginSgin != null && onlineUser.getLoginInfoMap().containsKey(loginSgin);
	}

	@Override
	public OnlineUser isOnlineUser(String loginName) {
		return OnlineRecorder.getOnlineUser(loginName);
	}

	@Override
	public Constants.LoginUserState getOnlineState(User user) {
		OnlineUser onlineUser = OnlineRecorder.getOnlineUser(user.getLoginName());
		// Offline only when the user has no registry entry at all; otherwise the user-level state,
		// whichever sign is active.
		return onlineUser == null ? Constants.LoginUserState.offline : onlineUser.getState();
	}

	/**
	 * 用户在其登录端切换到accountId单位
	 */
	@Override
	public void swithAccount(Long accountId, User user) {
		// The user object is updated even when the user is not in the registry; the LoginInfo only
		// when it exists.
		user.setLoginAccount(accountId);
		OnlineUser.LoginInfo info = currentLoginInfo(user);
		if (info != null) {
			info.setCurrentAccountId(accountId);
		}
	}

	/**
	 * 当前用户在其登录端的登录是否就是这个session、登录在loginAccount单位
	 */
	@Override
	public boolean isSameLogin(String sessionId, long loginAccount) {
		OnlineUser.LoginInfo info = currentLoginInfo(AppContext.getCurrentUser());
		// The account is unboxed only after the null check, so a LoginInfo without a current
		// account gives false instead of a NullPointerException.
		return info != null && sessionId != null && sessionId.equals(info.getSessionId())
				&& info.getCurrentAccountId() != null && info.getCurrentAccountId() == loginAccount;
	}

	/**
	 * 当前用户在其登录端的登录是否就是这个session、登录时间为loginTime
	 */
	@Override
	public boolean isSameLogin(String sessionId, Date loginTime) {
		OnlineUser.LoginInfo info = currentLoginInfo(AppContext.getCurrentUser());
		// Login times are compared in milliseconds, so two Date objects for the same instant
		// match.
		return info != null && sessionId != null && sessionId.equals(info.getSessionId())
				&& loginTime != null && info.getLoginTime() != null && info.getLoginTime().getTime() == loginTime.getTime();
	}

	@Override
	public void updateOnlineSubState(int subState) {
		// Does nothing outside a logged-in context.
		User user = AppContext.getCurrentUser();
		if (user != null) {
			updateOnlineSubState(user.getLoginName(), subState);
		}
	}

	/**
	 * subState为LoginUserOnlineSubState的序号；用户不在线时什么也不做
	 */
	@Override
	public void updateOnlineSubState(String loginName, int subState) {
		Constants.LoginUserOnlineSubState[] states = Constants.LoginUserOnlineSubState.values();
		// The range is checked before the registry lookup, so a bad value throws even for an
		// offline user; with four constants, for example, -1 and 4 are rejected and 2 selects the
		// third.
		if (subState < 0 || subState >= states.length) {
			throw new IllegalArgumentException("online sub state: " + subState);
		}
		OnlineUser onlineUser = OnlineRecorder.getOnlineUser(loginName);
		if (onlineUser != null) {
			onlineUser.setOnlineSubState(states[subState]);
		}
	}

	/**
	 * 当前用户的在线信息（JSON）：state，在线时subState，被移下线时offlineOperation
	 */
	@Override
	public String ngetUserOnlineMessage() {
		// The true flag keeps keys in insertion order, so state always comes first in the JSON.
		JSONObject message = new JSONObject(true);
		User user = AppContext.getCurrentUser();
		OnlineUser onlineUser = user == null ? null : OnlineRecorder.getOnlineUser(user.getLoginName());
		OnlineUser.LoginInfo info = onlineUser == null ? null : onlineUser.getLoginInfoByLoginSign(user.getLoginSign());
		// The log id check makes a session replaced by a newer login on the same sign report
		// offline; offlineOperation is then added only if a reason was recorded for its own log
		// id.
		if (info != null && sameLog(info.getLoginLogId(), user.getLoginLogId())) {
			message.put("state", Constants.LoginUserState.online.name());
			message.put("subState", onlineUser.getOnlineSubState().name());
		} else {
			message.put("state", Constants.LoginUserState.offline.name());
			Constants.LoginOfflineOperation operation = user == null ? null : getOfflineOperation(user);
			if (operation != null) {
				message.put("offlineOperation", operation.name());
			}
		}
		return message.toJSONString();
	}

	/**
	 * 更新用户一个登录端的经纬度：当前用户即该用户时为其登录端，否则为其最近登录的端
	 */
	@Override
	public void setOnlineUserLngLat(String loginName, String lng, String lat) {
		OnlineUser onlineUser = OnlineRecorder.getOnlineUser(loginName);
		if (onlineUser == null) {
			return;
		}
		User user = AppContext.getCurrentUser();
		// For the current user's own login name the session's sign is used; for anyone else the
		// user's last recorded sign, e.g. one user setting another's position writes to that
		// user's most recent login.
		int loginSign = user != null && loginName.equals(user.getLoginName()) ? user.getLoginSign() : onlineUser.getLoginSign();
		OnlineUser.LoginInfo info = onlineUser.getLoginInfoByLoginSign(loginSign);
		if (info != null) {
			setLngLat(onlineUser, Collections.singletonList(info), lng, lat);
		}
	}

	/**
	 * 更新用户所有登录端的经纬度
	 */
	@Override
	public void setOnlineUserLngLatMobile(String loginName, String lng, String lat) {
		OnlineUser onlineUser = OnlineRecorder.getOnlineUser(loginName);
		if (onlineUser != null) {
			// Copies the values so setLngLat iterates a fixed list even if logins on other signs
			// change meanwhile.
			setLngLat(onlineUser, new ArrayList<OnlineUser.LoginInfo>(onlineUser.getLoginInfoMap().values()), lng, lat);
		}
	}

	/**
	 * 当前用户在其登录端的位置 "经度,纬度"，未知时为空串
	 */
	@Override
	public String getOnlineUserLngLat() {
		OnlineUser.LoginInfo info = currentLoginInfo(AppContext.getCurrentUser());
		// Both coordinates must be known; one alone still yields the empty string.
		if (info == null || info.getX() == null || info.getY() == null) {
			return "";
		}
		return info.getX() + "," + info.getY();
	}

	@Override
	public int getOfflineMinute() {
		return offlineMinute;
	}

	/**
	 * 让以deviceId（登录的session id）登录的终端下线（adminKickoff），返回其登录名；没有这样的终端时为空串
	 */
	@Override
	public String offlineDevice(String deviceId) {
		if (deviceId == null) {
			return "";
		}
		for (OnlineUser onlineUser : OnlineRecorder.getOnlineUsers()) {
			for (OnlineUser.LoginInfo info : onlineUser.getLoginInfoMap().values()) {
				// Session ids are compared across every sign of every user; the first match is
				// taken offline and the method returns at once, so the LoginInfo map that
				// moveToOffline just changed is not iterated further.
				if (deviceId.equals(info.getSessionId())) {
					OnlineRecorder.moveToOffline(onlineUser.getLoginName(), info.getLoginSign(), Constants.LoginOfflineOperation.adminKickoff);
					return onlineUser.getLoginName();
				}
			}
		}
		return "";
	}

	/**
	 * 用户在移动端的这次登录是否需要提醒："true"只在第一次问时返回（随即记为已提醒），其余为"false"
	 */
	@Override
	public String updateMobileLoginRemind(String loginName) {
		OnlineUser onlineUser = OnlineRecorder.getOnlineUser(loginName);
		OnlineUser.LoginInfo info = onlineUser == null ? null : onlineUser.getLoginInfoByLoginSign(Constants.login_sign.phone.getKey());
		// add returns true only when the LoginInfo was not yet in the set, so the first caller
		// gets "true" and later callers "false"; the set holds entries weakly, so a LoginInfo no
		// longer referenced elsewhere can drop out of it.
		return String.valueOf(info != null && remindedMobileLogins.add(info));
	}

	@Override
	public HashMap<String, Object> getMemberLastLocation(Long memberId) {
		// Returns the stored map itself; setLngLat replaces it rather than changing it.
		return memberId == null ? null : memberLocations.get(memberId);
	}

	@Override
	public void putMemberLastLocation(Long memberId, HashMap<String, Object> posiMap) {
		// Null ids or maps are ignored because the ConcurrentHashMap rejects null keys and values.
		if (memberId != null && posiMap != null) {
			memberLocations.put(memberId, posiMap);
		}
	}

	@Override
	public String getCurrentCity() {
		return currentLocation(CITY);
	}

	@Override
	public String getCurrentProvince() {
		return currentLocation(PROVINCE);
	}

	@Override
	public String getCurrentX() {
		return currentLocation(X);
	}

	@Override
	public String getCurrentY() {
		return currentLocation(Y);
	}

	/**
	 * 当前用户的最后位置有经纬度时为"true"
	 */
	@Override
	public String getCanLocation() {
		// Both coordinates are read separately from the current user's stored location.
		return String.valueOf(!currentLocation(X).isEmpty() && !currentLocation(Y).isEmpty());
	}

	/**
	 * 用户在其登录端在线则清零离线次数；登记里没有这次登录（如服务重启后）且它不是被另一登录替换或被踢下线的，重新登记在线
	 */
	@Override
	public void activeOnlineUserIfNecessary(User user) {
		if (user == null) {
			return;
		}
		OnlineUser onlineUser = OnlineRecorder.getOnlineUser(user.getLoginName());
		OnlineUser.LoginInfo info = onlineUser == null ? null : onlineUser.getLoginInfoByLoginSign(user.getLoginSign());
		// An entry exists on this sign: the offline count is cleared only when it belongs to this
		// very login; a newer login on the same sign is left alone and this session is not
		// re-registered.
		if (info != null) {
			if (sameLog(info.getLoginLogId(), user.getLoginLogId())) {
				onlineUser.clearOfflineCount(user.getLoginSign());
			}
			return;
		}
		// No entry on this sign: re-register when no reason is recorded, as after a restart
		// empties the registry, or when the login only timed out; any other reason, such as a
		// kick-off, keeps it offline.
		Constants.LoginOfflineOperation operation = getOfflineOperation(user);
		if (operation == null || operation == Constants.LoginOfflineOperation.timeout) {
			updateOnlineState(user);
		}
	}

	private static boolean sameLog(Long a, Long b) {
		// Null-safe equality: two null log ids count as the same login.
		return a == null ? b == null : a.equals(b);
	}

	/** 用户在其登录端的登录信息；不在线为null */
	private OnlineUser.LoginInfo currentLoginInfo(User user) {
		OnlineUser onlineUser = user == null ? null : OnlineRecorder.getOnlineUser(user.getLoginName());
		return onlineUser == null ? null : onlineUser.getLoginInfoByLoginSign(user.getLoginSign());
	}

	private String currentLocation(String key) {
		User user = AppContext.getCurrentUser();
		Map<String, Object> location = user == null ? null : getMemberLastLocation(user.getId());
		Object value = location == null ? null : location.get(key);
		// A missing user, location or key gives the empty string, never null; a value of 116.4
		// becomes "116.4".
		return value == null ? "" : String.valueOf(value);
	}

	private void setLngLat(OnlineUser onlineUser, List<OnlineUser.LoginInfo> infos, String lng, String lat) {
		// Both coordinates are parsed before any LoginInfo changes, so a non-numeric value throws
		// NumberFormatException without a partial update.
		Double x = coordinate(lng);
		Double y = coordinate(lat);
		for (OnlineUser.LoginInfo info : infos) {
			info.setX(x);
			info.setY(y);
		}
		// Users without an internal id get only their LoginInfo updated.
		if (onlineUser.getInternalId() != null) {
			HashMap<String, Object> location = new HashMap<String, Object>();
			HashMap<String, Object> last = getMemberLastLocation(onlineUser.getInternalId());
			if (last != null) {
				// Starts from a copy of the last location so keys such as city and province
				// survive; the new map then replaces the old one instead of changing it in place.
				location.putAll(last);
			}
			location.put(X, x);
			location.put(Y, y);
			putMemberLastLocation(onlineUser.getInternalId(), location);
		}
	}

	/** 空串为未知（null），其余须为数字 */
	private static Double coordinate(String text) {
		// Text is trimmed first: " 116.40 " gives 116.4, "  " gives null, and "abc" throws
		// NumberFormatException.
		return text == null || text.trim().isEmpty() ? null : Double.valueOf(text.trim());
	}
}
