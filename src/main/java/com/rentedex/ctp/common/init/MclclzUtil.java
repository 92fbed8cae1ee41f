/*
 * Reflection helpers that turn failures into null plus a log line instead of exceptions: one loads
 * a class by name, the other calls a public method by name and parameter types. A null from ioiekc
 * can be passed straight to invoke, which then returns null without logging.
 */
package com.rentedex.ctp.common.init;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;

/**
 * 按类的名称加载类，并以反射调用其方法
 */
public class MclclzUtil {
	private static final Log LOG = CtpLogFactory.getLog(MclclzUtil.class);

	/**
	 * 按类名加载类，类不存在时返回null
	 */
	public static Class<?> ioiekc(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException | LinkageError e) {
			LOG.warn("class not found: " + className);
			return null;
		}
	}

	/**
	 * 以反射调用clazz的方法method；target为null时调用静态方法。调用失败时返回null
	 */
	public static Object invoke(Class<?> clazz, String method, Class<?>[] paramTypes, Object target, Object[] args) {
		if (clazz == null) {
			return null;
		}
		try {
			// getMethod finds only public methods, including inherited ones; a null paramTypes
			// means a method with no arguments.
			Method m = clazz.getMethod(method, paramTypes == null ? new Class<?>[0] : paramTypes);
			// A null result is ambiguous: it comes from a void or null-returning method as well as
			// from a failure. An exception thrown inside the called method arrives as
			// InvocationTargetException and is logged below.
			return m.invoke(target, args == null ? new Object[0] : args);
		} catch (ReflectiveOperationException | IllegalArgumentException e) {
			LOG.error("invoke " + clazz.getName() + "." + method + " failed", e);
			return null;
		}
	}
}
