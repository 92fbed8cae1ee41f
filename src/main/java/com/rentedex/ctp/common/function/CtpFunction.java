/*
 * Wraps one reflected method together with the aliases, title, description and category read from
 * its Function annotation, and builds one CtpFunctionParameter per declared parameter in
 * declaration order. Every field is set once in the constructor, and getParameters hands out the
 * list itself, so a caller that changes it changes this object.
 */
package com.rentedex.ctp.common.function;

import com.rentedex.ctp.util.annotation.Function;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;

/**
 * 一个以@Function注解的Java方法：函数名、标题、说明、分类、方法及其参数
 */
public class CtpFunction {
	/**
	 * One discoverer is shared by every instance and used in each constructor call.
	 */
	private static final ParameterNameDiscoverer NAME_DISCOVERER = new DefaultParameterNameDiscoverer();

	private final String aliases;
	private final String title;
	private final String description;
	private final String category;
	private final Method method;
	/**
	 * Filled once by the constructor, one entry per declared parameter; it stays empty for a
	 * method with no arguments.
	 */
	private final List<CtpFunctionParameter> parameters = new ArrayList<CtpFunctionParameter>();

	public CtpFunction(Method method, Function function) {
		this.method = method;
		this.aliases = function.aliases();
		this.title = function.title();
		this.description = function.description();
		this.category = function.category();
		// 参数名取自-parameters或调试信息，都没有时为arg0、arg1…
		String[] names = NAME_DISCOVERER.getParameterNames(method);
		Class<?>[] types = method.getParameterTypes();
		for (int i = 0; i < types.length; i++) {
			// The name array and the type array are indexed together, so entry i always pairs the
			// i-th parameter's name with its type. When the discoverer returns null, the name
			// comes from the reflected Parameter instead.
			parameters.add(new CtpFunctionParameter(names != null ? names[i] : method.getParameters()[i].getName(), types[i]));
		}
	}

	public String getAliases() {
		return aliases;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getCategory() {
		return category;
	}

	public Method getMethod() {
		return method;
	}

	public List<CtpFunctionParameter> getParameters() {
		return parameters;
	}
}
