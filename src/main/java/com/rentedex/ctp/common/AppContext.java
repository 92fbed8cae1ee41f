/*
 * Keeps the running Spring context and a per-thread key/value map in static fields, so any code
 * can look up beans and the current user. Spring first calls setApplicationContext, which also
 * records the web root for SystemEnvironment. It then publishes ContextRefreshedEvent, on which
 * every AbstractSystemInitializer bean runs in ascending sort order. Thread values stay until
 * clearThreadContext is called, so a reused thread would otherwise still see the previous values.
 */
package com.rentedex.ctp.common;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.web.context.WebApplicationContext;

/**
 * 平台上下文：运行中的Spring容器、线程上下文（当前用户）；容器启动后按排序调用各初始化器
 */
public class AppContext implements ApplicationContextAware, ApplicationListener<ContextRefreshedEvent> {
	private static final Log LOG = CtpLogFactory.getLog(AppContext.class);

	private static ApplicationContext context;

	/**
	 * initialValue gives each thread its own empty HashMap on the first get, so put and get never
	 * meet null, and threads never share a map.
	 */
	private static final ThreadLocal<Map<String, Object>> threadContext = new ThreadLocal<Map<String, Object>>() {
		@Override
		protected Map<String, Object> initialValue() {
			return new HashMap<String, Object>();
		}
	};

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
		if (applicationContext instanceof WebApplicationContext && ((WebApplicationContext) applicationContext).getServletContext() != null) {
			SystemEnvironment.setApplicationFolder(((WebApplicationContext) applicationContext).getServletContext().getRealPath("/"));
		}
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// Refresh events published by other contexts in the hierarchy also reach this listener;
		// only the context this bean was given runs the initializers, so they don't run twice.
		if (event.getApplicationContext() != context) {
			return;
		}
		List<AbstractSystemInitializer> initializers = new ArrayList<AbstractSystemInitializer>(context.getBeansOfType(AbstractSystemInitializer.class).values());
		// List.sort is stable, so initializers with equal order keep the bean map's order. For
		// example, FormulaManagerImpl at order 10 runs after every initializer left at the default
		// 0.
		initializers.sort(Comparator.comparingInt(AbstractSystemInitializer::getSortOrder));
		for (AbstractSystemInitializer initializer : initializers) {
			// A failing initializer is logged and the remaining ones still run; initialize
			// declares no checked exceptions, so catching RuntimeException covers every exception
			// it can throw.
			try {
				initializer.initialize();
			} catch (RuntimeException e) {
				LOG.error("初始化失败：" + initializer.getClass().getName(), e);
			}
		}
	}

	public static Object getBean(String name) {
		// Returns null instead of throwing when no context has been set yet or the name is
		// unknown.
		if (context == null || !context.containsBean(name)) {
			return null;
		}
		return context.getBean(name);
	}

	public static void putThreadContext(String key, Object value) {
		threadContext.get().put(key, value);
	}

	public static Object getThreadContext(String key) {
		return threadContext.get().get(key);
	}

	public static void clearThreadContext() {
		// remove discards the whole map; the next get on this thread creates a fresh empty one.
		threadContext.remove();
	}

	public static User getCurrentUser() {
		return (User) getThreadContext("SESSION_CONTEXT_USERINFO_KEY");
	}

	public static String currentUserLoginName() {
		User user = getCurrentUser();
		return user == null ? null : user.getLoginName();
	}

	public static Locale getLocale() {
		User user = getCurrentUser();
		// Falls back to simplified Chinese when no user is bound to the thread or the user has no
		// locale.
		if (user != null && user.getLocale() != null) {
			return user.getLocale();
		}
		return Locale.SIMPLIFIED_CHINESE;
	}

	public static boolean hasPlugin(String name) {
		String plugins = SystemProperties.getInstance().getProperty("ctp.plugins");
		// The value is trimmed and split on commas with any surrounding whitespace, so " a , b "
		// yields a and b; the name must match exactly, including case.
		return plugins != null && Arrays.asList(plugins.trim().split("\\s*,\\s*")).contains(name);
	}
}
