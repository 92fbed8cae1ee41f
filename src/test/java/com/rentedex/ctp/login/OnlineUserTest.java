/*
 * Exercises OnlineUser's per-channel offline counters, its second-post lookup by department path,
 * its mobile-sign check, and the answer LoginUtil gives for a mobile licence. onlineOn builds a
 * user with one LoginInfo per login sign, and the tests share nothing but the PC and PHONE keys.
 */
package com.rentedex.ctp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.constants.LoginResult;
import com.rentedex.ctp.login.online.OnlineUser;

import java.util.Arrays;

import org.junit.Test;

/**
 * OnlineUser rules and the mobile licence check with the refusing licence stand-in.
 */
public class OnlineUserTest {
	private static final int PC = Constants.login_sign.pc.getKey(), PHONE = Constants.login_sign.phone.getKey();

	private static OnlineUser onlineOn(int... signs) {
		OnlineUser user = new OnlineUser();
		for (int sign : signs) {
			// LoginInfo is an inner class, so each one is created through its owning user.
			OnlineUser.LoginInfo info = user.new LoginInfo();
			info.setLoginSign(sign);
			user.addLoginInfo(info);
		}
		return user;
	}

	@Test
	public void offlineCountsPerChannel() {
		OnlineUser user = onlineOn(PC, PHONE);
		user.updateOfflineCount(PC, 1);
		user.updateOfflineCount(PC, 1);
		user.updateOfflineCount(PHONE, 1);
		// This user has no wechat LoginInfo, yet the expected total of 4 (2 + 1 + 1) counts it:
		// the overall count rises on every call, while a channel's count rises only where that
		// channel has a LoginInfo.
		user.updateOfflineCount(Constants.login_sign.wechat.getKey(), 1);
		assertEquals(Arrays.asList(4, 2, 1), Arrays.asList(user.getOfflineCount(),
				user.getLoginInfoByLoginSign(PC).getOfflineCount(), user.getLoginInfoByLoginSign(PHONE).getOfflineCount()));
		// The user is set offline first so the last assertion can show that clearing a channel's
		// count brings it back online; clearing PC zeroes the total and PC but leaves PHONE at 1.
		user.setState(Constants.LoginUserState.offline);
		user.clearOfflineCount(PC);
		assertEquals(Arrays.asList(0, 0, 1), Arrays.asList(user.getOfflineCount(),
				user.getLoginInfoByLoginSign(PC).getOfflineCount(), user.getLoginInfoByLoginSign(PHONE).getOfflineCount()));
		assertEquals(Constants.LoginUserState.online, user.getState());
	}

	@Test
	public void secondePostMatchesTheDepartmentAndItsChildren() {
		OnlineUser user = new OnlineUser();
		user.addSecondePost(1L, "1.20", "a", "a", 1L, "p1", 7L);
		user.addSecondePost(2L, "1.2.3", "b", "b", 2L, "p2", 7L);
		// Department 2 ("1.2.3") is expected to match, not the earlier department 1 ("1.20"), so
		// "1.20" does not count as lying under "1.2"; an empty path takes the first post, and a
		// different last argument (8) or an unmatched path gives null.
		assertEquals(Long.valueOf(2L), user.getSecondePost(7L, "1.2").getDepartmentId());
		assertEquals(Long.valueOf(1L), user.getSecondePost(7L, "").getDepartmentId());
		assertNull(user.getSecondePost(8L, "1.2"));
		assertNull(user.getSecondePost(7L, "1.3"));
	}

	@Test
	public void fromM1OnlyOnTheMobileSign() {
		assertTrue(onlineOn(PC, PHONE).isFromM1());
		assertFalse(onlineOn(PC, Constants.login_sign.wechat.getKey()).isFromM1());
	}

	@Test
	public void mobileLicenceRefused() {
		// System.nanoTime makes a fresh key on each run; LicensePerInfo.getM1PermissionType
		// returns null and ProductInfo.getMxMaxRegisterSize returns 0, and with these the test
		// expects ERROR_DOG_EXPIRED.
		assertEquals(LoginResult.ERROR_DOG_EXPIRED, LoginUtil.checkMobileLicense("m1-" + System.nanoTime(), 1L));
	}
}
