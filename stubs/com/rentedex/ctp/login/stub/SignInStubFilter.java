/*
 * Stand-in for the platform's sign-in service, which is not part of this code. No password, no licence check:
 * ?login=NAME signs NAME in with the roles listed for NAME in users.properties.
 */
package com.rentedex.ctp.login.stub;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.login.LoginUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.v3x.common.web.login.CurrentUser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Keeps the signed-in User in the HTTP session and binds it to each request's thread, clearing it afterwards.
 */
public class SignInStubFilter implements Filter {
	private static final String SESSION_USER = "SESSION_CONTEXT_USERINFO_KEY";

	private final Properties users = new Properties();

	public SignInStubFilter() {
		try (InputStream in = SignInStubFilter.class.getResourceAsStream("/users.properties")) {
			if (in != null) {
				users.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new IllegalStateException("users.properties", e);
		}
	}

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpSession session = request.getSession();
		User user = (User) session.getAttribute(SESSION_USER);
		String login = request.getParameter("login");
		try {
			if (login != null && !login.isEmpty() && (user == null || !login.equals(user.getLoginName()))) {
				user = signIn(login, request, session);
				session.setAttribute(SESSION_USER, user);
				LoginUtil.add2Online(user);
			}
			if (user != null) {
				CurrentUser.set(user);
				AppContext.putThreadContext(SESSION_USER, user);
			}
			chain.doFilter(req, res);
		} finally {
			AppContext.clearThreadContext();
			CurrentUser.remove();
		}
	}

	private User signIn(String name, HttpServletRequest request, HttpSession session) {
		Set<String> roles = new HashSet<String>();
		for (String role : users.getProperty(name, "").split(",")) {
			if (!role.trim().isEmpty()) {
				roles.add(role.trim());
			}
		}
		User user = new User();
		user.setId(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
		user.setLoginName(name);
		user.setName(name);
		user.setAccountId(1L);
		user.setLoginAccount(1L);
		user.setLoginSign(Constants.login_sign.pc.getKey());
		user.setUserAgentFrom("pc");
		user.setLoginTimestamp(new Date());
		user.setSessionId(session.getId());
		user.setRemoteAddr(Strings.getRemoteAddr(request));
		user.setAdmin(roles.contains("SystemAdmin") || roles.contains("AccountAdministrator"));
		user.setProperty("userRoles", roles);
		return user;
	}

	@Override
	public void destroy() {
	}
}
