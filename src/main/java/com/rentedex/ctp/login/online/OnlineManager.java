/*
 * Contract for the registry of online users. It covers updating and reading a user's online state
 * and sub-state, counting and listing online users overall or per account, and checking whether a
 * login name is online. It also switches a user's current account, writes the login log and keeps
 * each member's last known location. LoginUtil.add2Online calls createLog and then
 * updateOnlineState for a newly admitted user.
 */
package com.rentedex.ctp.login.online;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface OnlineManager {
    /**
	 * 更新在线状态
	 */
	void updateOnlineState(User user);

	/**
	 * Returns a Constants.LoginOfflineOperation for the user, the same enum type that add2Online
	 * passes to OnlineRecorder.moveToOffline.
	 */
	Constants.LoginOfflineOperation getOfflineOperation(User user);

	/**
	 * 获取在线用户人数
	 */
	int getOnlineNumber();

	int getOnlineNumber(Long accountId);
	/**
	 * 获取在线用户列表
	 */
	List<OnlineUser> getOnlineList();

	List<OnlineUser> getOnlineList(Long accountId);

	Map<Long, OnlineUser> getOnlineMap(Long accountId);
	//判断是否在线
	boolean isOnline(String loginName);

	/**
	 * Narrows the check by a login sign.
	 */
	boolean isOnline(String loginName, Constants.login_sign loginSgin);

	/**
	 * Returns the OnlineUser itself rather than a boolean.
	 */
	OnlineUser isOnlineUser(String loginName);

	/**
	 * 获取在线状态信息
	 */
	Constants.LoginUserState getOnlineState(User user);
	
	/**
	 * 切换单位
	 * @param user 用户
	 */
	void swithAccount(Long accountId, User user);
	/**
	 * 判断当前用户是否来自于同一台电脑
	 * loginAccount 来自的loginaccount
	 */
	boolean isSameLogin(String sessionId, long loginAccount);
	/**
	 * 判断当前用户是否来自于同一台电脑
	 * loginTime 比较loginTime
	 */
	boolean isSameLogin(String sessionId, Date loginTime);
	//更新当前用户的在线子状态
	void updateOnlineSubState(int subState);
	/**
	 * 更新指定用户的在线子状态
	 */
	void updateOnlineSubState(String loginName, int subState);

	String ngetUserOnlineMessage();
	/**
	 * 更新当前用户最后经纬度（分登录类型）
	 * @param loginName 登录名
	 * @param lng 经纬度-strX
	 * @param lat 经纬度-strY
	 */
	void setOnlineUserLngLat(String loginName, String lng, String lat);
	
	/**
	 * 更新当前用户最后经纬度（所有登录类型）
	 * @param loginName 登录名
	 * @param lng 经纬度-strX
	 * @param lat 经纬度-strY
	 */
	void setOnlineUserLngLatMobile(String loginName, String lng, String lat);
	//返回登陆用户所在位置信息(returnString)
	String getOnlineUserLngLat();
	
	/**
	 * 返回离线时间（分钟）
	 */
	int getOfflineMinute();

	String offlineDevice(String deviceId);

	String updateMobileLoginRemind(String loginName);

    void createLog(User user);
    
    //取最后的 位置信息
    public HashMap<String, Object> getMemberLastLocation(Long memberId);
    
    /**
     * Counterpart of getMemberLastLocation, keyed by the same member id.
     */
    public void putMemberLastLocation(Long memberId, HashMap<String, Object> posiMap);
    
	public String getCurrentCity();

	public String getCurrentProvince();

	public String getCurrentX();

	public String getCurrentY();

	public String getCanLocation();

	void activeOnlineUserIfNecessary(User user);
}
