/*
 * Logs users in through LoginUtil.add2Online and checks what the online manager then reports. The
 * checks cover head counts per account, per-channel online state and LogonLog rows. They also
 * cover an older login of the same user and channel being replaced, device kick-off, reactivation
 * after a timeout, sub state and location. add2Online also binds the user to the current thread,
 * so manager calls without a user argument answer for the last user logged in. All users of one
 * test share a fresh account id, which keeps the counts apart from other tests.
 */
package com.rentedex.ctp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants.LoginOfflineOperation;
import com.rentedex.ctp.common.constants.Constants.login_sign;
import com.rentedex.ctp.login.online.OnlineManager;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.login.po.LogonLog;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.UUIDGenerator;
import com.rentedex.v3x.common.web.login.CurrentUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;

/**
 * Online users through LoginUtil.add2Online and the onlineManager bean.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:spring/applicationContext.xml")
public class OnlineManagerTest {
	/**
	 * JUnit builds a new instance for each test method, so each test gets its own account id.
	 */
	private final long account = UUIDGenerator.getLongUUID();

	@After
	public void unbind() {
		// Without this, a later test on the same thread would still see the last user as current.
		AppContext.clearThreadContext();
		CurrentUser.remove();
	}

	/**
	 * Makes a user with a fresh id, a unique login name and a new session, logged in on the given
	 * sign. The sign's enum name doubles as the user agent, which the LogonLog check reads back as
	 * "phone".
	 */
	private User user(String name, login_sign sign) {
		User user = new User();
		user.setId(UUIDGenerator.getLongUUID());
		user.setLoginName(name + UUIDGenerator.getLongUUID());
		user.setAccountId(account);
		user.setLoginAccount(account);
		user.setLoginSign(sign.getKey());
		user.setUserAgentFrom(sign.name());
		user.setSessionId("s" + UUIDGenerator.getLongUUID());
		return user;
	}

	/**
	 * A second login of the same user on the same sign: same id and login name, but a new session
	 * id.
	 */
	private User again(User first) {
		User user = user("", login_sign.valueOf(first.getLoginSign()));
		user.setId(first.getId());
		user.setLoginName(first.getLoginName());
		return user;
	}

	@Test
	public void add2OnlineLogsBindsAndReplacesTheOldLogin() {
		OnlineManager manager = LoginUtil.getOnlineManager();
		User a = user("a", login_sign.pc), b = user("b", login_sign.phone);
		LoginUtil.add2Online(a);
		LoginUtil.add2Online(b);
		assertSame(b, AppContext.getCurrentUser());
		// Two different users of the account count as two.
		assertEquals(2, manager.getOnlineNumber(account));
		assertTrue(manager.isOnline(a.getLoginName()) && manager.isOnline(b.getLoginName(), login_sign.phone));
		// b is online only on the sign it logged in with.
		assertFalse(manager.isOnline(b.getLoginName(), login_sign.pc));
		// Each add2Online writes one LogonLog row and stores its id on the user.
		List<Long> logIds = DBAgent.find("select id from LogonLog where loginAccountId = :acc",
				Collections.<String, Object>singletonMap("acc", account));
		assertEquals(new HashSet<Long>(Arrays.asList(a.getLoginLogId(), b.getLoginLogId())), new HashSet<Long>(logIds));
		LogonLog logA = DBAgent.get(LogonLog.class, a.getLoginLogId()), logB = DBAgent.get(LogonLog.class, b.getLoginLogId());
		assertEquals(Arrays.asList(a.getId(), b.getId(), login_sign.phone.getKey(), "phone", b.getLoginTimestamp()),
				Arrays.asList(logA.getUserId(), logB.getUserId(), logB.getLoginSign(), logB.getUserAgent(), logB.getLogonTime()));

		User a2 = again(a);
		// Logging a in again on the same sign leaves the count at 2 and marks the old login as
		// replaced. It points the online record for sign 1 at the new log id, and sets a logout
		// time on the old log only.
		LoginUtil.add2Online(a2);
		assertEquals(2, manager.getOnlineNumber(account));
		assertEquals(LoginOfflineOperation.loginAnotherone, manager.getOfflineOperation(a));
		assertNull(manager.getOfflineOperation(a2));
		assertEquals(a2.getLoginLogId(), manager.isOnlineUser(a.getLoginName()).getLoginInfoByLoginSign(1).getLoginLogId());
		assertNotNull(DBAgent.get(LogonLog.class, a.getLoginLogId()).getLogoutTime());
		assertNull(DBAgent.get(LogonLog.class, a2.getLoginLogId()).getLogoutTime());
		// the new session is online; the replaced one, asking from its own request, is told why it is offline
		assertEquals("{\"state\":\"online\",\"subState\":\"normal\"}", manager.ngetUserOnlineMessage());
		// Binding the replaced user a to the thread makes the manager answer as it would for a
		// request from the old session.
		AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", a);
		assertEquals("{\"state\":\"offline\",\"offlineOperation\":\"loginAnotherone\"}", manager.ngetUserOnlineMessage());
	}

	@Test
	public void channelsAccountsAndSessions() {
		OnlineManager manager = LoginUtil.getOnlineManager();
		// One user on pc and phone; the phone login comes later and so is bound to the thread.
		User pc = user("c", login_sign.pc), phone = again(pc);
		phone.setLoginSign(login_sign.phone.getKey());
		LoginUtil.add2Online(pc);
		LoginUtil.add2Online(phone);
		// two channels of one user: one online user, on the mobile sign too
		assertEquals(1, manager.getOnlineNumber(account));
		assertTrue(manager.isOnlineUser(pc.getLoginName()).isFromM1());
		// Only the session of the latest login, phone's, counts as the same login for the account.
		assertTrue(manager.isSameLogin(phone.getSessionId(), account));
		assertFalse(manager.isSameLogin(pc.getSessionId(), account));

		long other = UUIDGenerator.getLongUUID();
		// swithAccount puts the user, keyed by user id, into the other account's online map; after
		// that the phone session no longer matches the old account.
		manager.swithAccount(other, phone);
		assertTrue(manager.getOnlineMap(other).containsKey(pc.getId()));
		assertFalse(manager.isSameLogin(phone.getSessionId(), account));

		// The reminder update answers "true" the first time and "false" on a repeat call.
		assertEquals("true", manager.updateMobileLoginRemind(pc.getLoginName()));
		assertEquals("false", manager.updateMobileLoginRemind(pc.getLoginName()));

		// the mobile terminal taken offline: still online on pc, no longer from M1
		assertEquals(pc.getLoginName(), manager.offlineDevice(phone.getSessionId()));
		// A second kick-off of the same session finds nothing and returns an empty string.
		assertEquals("", manager.offlineDevice(phone.getSessionId()));
		assertEquals(LoginOfflineOperation.adminKickoff, manager.getOfflineOperation(phone));
		assertTrue(manager.isOnline(pc.getLoginName(), login_sign.pc));
		assertFalse(manager.isOnlineUser(pc.getLoginName()).isFromM1());
		// phone is still the thread's user, so the message reports it offline by admin kick-off.
		assertEquals("{\"state\":\"offline\",\"offlineOperation\":\"adminKickoff\"}", manager.ngetUserOnlineMessage());
		// a kicked-off login is not re-activated; one that timed out is
		manager.activeOnlineUserIfNecessary(phone);
		assertFalse(manager.isOnline(pc.getLoginName(), login_sign.phone));
		OnlineRecorder.moveToOffline(pc.getLoginName(), pc.getLoginSign(), LoginOfflineOperation.timeout);
		assertFalse(manager.isOnline(pc.getLoginName()));
		// After a timeout, reactivation puts pc back online on its sign and clears its offline
		// operation.
		manager.activeOnlineUserIfNecessary(pc);
		assertTrue(manager.isOnline(pc.getLoginName(), login_sign.pc));
		assertNull(manager.getOfflineOperation(pc));
	}

	@Test
	public void subStateAndLocationOfTheCurrentUser() {
		OnlineManager manager = LoginUtil.getOnlineManager();
		User u = user("d", login_sign.pc);
		LoginUtil.add2Online(u);
		// Sub state 2 is reported as busy, while 3 is refused with IllegalArgumentException. The
		// catch takes only that exception, so the AssertionError raised if 3 is accepted still
		// fails the test.
		manager.updateOnlineSubState(2);
		assertEquals("{\"state\":\"online\",\"subState\":\"busy\"}", manager.ngetUserOnlineMessage());
		try {
			manager.updateOnlineSubState(3);
			throw new AssertionError("sub state 3 accepted");
		} catch (IllegalArgumentException expected) {
		}
		// Before a position is set, the location is an empty string and locating answers "false".
		// Afterwards longitude and latitude come back joined with a comma, and each can also be
		// read alone.
		assertEquals("", manager.getOnlineUserLngLat());
		assertEquals("false", manager.getCanLocation());
		manager.setOnlineUserLngLat(u.getLoginName(), "116.4", "39.9");
		assertEquals("116.4,39.9", manager.getOnlineUserLngLat());
		assertEquals(Arrays.asList("116.4", "39.9", "true"), Arrays.asList(manager.getCurrentX(), manager.getCurrentY(), manager.getCanLocation()));
	}
}
