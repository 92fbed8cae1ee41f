package com.rentedex.ctp.common.script;

import groovy.lang.GroovyClassLoader;

import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptException;
import javax.script.SimpleBindings;

import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.jsr223.GroovyScriptEngineImpl;

/**
 * Groovy（JSR-223）脚本执行器。compile定义的类（如公式运行时类CtpFormula）放在一个共用的类加载器中，
 * 之后执行的脚本可以import它们；重新编译同名类即替换旧类。
 */
public class ScriptEvaluator {
	private static final ScriptEvaluator INSTANCE = new ScriptEvaluator();

	/** compile定义的类所在的类加载器 */
	private final GroovyClassLoader classLoader = new GroovyClassLoader(ScriptEvaluator.class.getClassLoader());
	/** 脚本引擎，缓存已编译的脚本；其类加载器是classLoader的子加载器 */
	private volatile GroovyScriptEngineImpl engine = newEngine();

	public static ScriptEvaluator getInstance() {
		return INSTANCE;
	}

	private GroovyScriptEngineImpl newEngine() {
		return new GroovyScriptEngineImpl(new GroovyClassLoader(classLoader));
	}

	/**
	 * 编译类源码，定义其中的类，替换已有的同名类
	 */
	public synchronized void compile(String classSource) throws ScriptException {
		try {
			classLoader.parseClass(classSource);
		} catch (CompilationFailedException e) {
			throw new ScriptException(e);
		}
		// 按旧类编译的脚本随旧引擎丢弃，之后的脚本引用新类
		engine = newEngine();
	}

	/**
	 * 执行脚本，bindings中的值作为脚本变量
	 */
	@SuppressWarnings("unchecked")
	public Object eval(String script, Map bindings) throws ScriptException {
		return engine.eval(script, new SimpleBindings(bindings == null ? new HashMap<String, Object>() : bindings));
	}
}
