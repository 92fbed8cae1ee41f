/*
 * Checks whether a mobile login fits the licence limits and registers an admitted user as online.
 * checkMobileLicense reads three things under one shared lock: a licence instance fetched once at
 * class load, the product register size, and OnlineRecorder's counters. add2Online then evicts the
 * prior session, binds the user to the current thread and passes it to the OnlineManager bean,
 * which is cached after its first lookup.
 */
package com.rentedex.ctp.login;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.constants.LoginResult;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.login.online.OnlineManager;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.v3x.common.web.login.CurrentUser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginUtil {

	private static final Class<?> licensePerInfoClass = MclclzUtil.ioiekc("com.rentedex.ctp.permission.bo.LicensePerInfo");
	private static final Class<?> productInfoClass = MclclzUtil.ioiekc("com.rentedex.ctp.product.ProductInfo");

	private static final Log LOG = LogFactory.getLog(LoginUtil.class);
	private static OnlineManager onLineManager;
	private static Object isExceedMaxLoginNumberLock = new Object();

	private static Object licensePerInfo = null;
	
	static {
		licensePerInfo = MclclzUtil.invoke(licensePerInfoClass, "getInstance", new Class[]{String.class}, null, new Object[]{""});
	}
	
	/**
	 * 获取在线人员管理器
	 */
	public static OnlineManager getOnlineManager() {
		if (onLineManager == null) {
			onLineManager = (OnlineManager) AppContext.getBean("onlineManager");
		}
		return onLineManager;
	}

	/**
	 * 校验移动端登录许可
	 *
	 * @param loginName
	 * @param loginAccountId
	 * @return - 可以登录返回LoginResult.OK，否则返回对应的错误结果
	 */
	public static LoginResult checkMobileLicense(String loginName, long loginAccountId) {

		String m1PermissionType = (String) MclclzUtil.invoke(licensePerInfoClass, "getM1PermissionType", null, licensePerInfo, null);
		//产品信息中的移动端注册数
		Integer registerSize = (Integer) MclclzUtil.invoke(productInfoClass, "getMxMaxRegisterSize", null, null, null);
		synchronized (isExceedMaxLoginNumberLock) {
			// A nonzero register size from the product info admits the login outright, skipping
			// the permission type and concurrency checks.
			if (registerSize != 0) {
				return LoginResult.OK;
			}

			// Only permission types "1" and "2" continue; any other value, including null, yields
			// ERROR_DOG_EXPIRED.
			if (!("1".equals(m1PermissionType) || "2".equals(m1PermissionType))) {
				return LoginResult.ERROR_DOG_EXPIRED;
			}

			// 先判断M3总并发，类型为2时再判断单位内并发
			boolean isExceedMaxLoginNumberM1 = OnlineRecorder.isExceedMaxLoginNumberM1();
			// A user who is already online passes even when the total limit is exceeded: type "1",
			// limit reached and user online gives OK.
			if (isExceedMaxLoginNumberM1 && !isOnline(loginName)) {
				LOG.info("M3在线" + OnlineRecorder.getOnlineUserNumber4M1() + ",M3并发" + OnlineRecorder.getMaxOnlineM1());
				return new LoginResult(4006);
			} else if ("2".equals(m1PermissionType) && OnlineRecorder.isExceedMaxLoginNumberM1InAccount(loginAccountId) && !isOnline(loginName)) {
				return new LoginResult(4007);
			}
		}

		return LoginResult.OK;
	}

	public static void add2Online(User user) {
		if (user == null) {
			return;
		}

		// Evicts the existing session for this login name and sign before the new user is bound
		// and recorded.
		OnlineRecorder.moveToOffline(user.getLoginName(), user.getLoginSign(), Constants.LoginOfflineOperation.loginAnotherone);

		CurrentUser.set(user);
		AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);

		getOnlineManager().createLog(user);
		getOnlineManager().updateOnlineState(user);
	}

	private static boolean isOnline(String loginName) {
		return OnlineRecorder.getOnlineUser(loginName) != null;
	}
}
