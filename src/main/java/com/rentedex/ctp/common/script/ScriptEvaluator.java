package com.rentedex.ctp.common.script;

import groovy.lang.GroovyClassLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptException;
import javax.script.SimpleBindings;

import org.codehaus.groovy.ast.AnnotationNode;
import org.codehaus.groovy.ast.ClassCodeVisitorSupport;
import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.FieldNode;
import org.codehaus.groovy.ast.GroovyCodeVisitor;
import org.codehaus.groovy.ast.MethodNode;
import org.codehaus.groovy.ast.expr.BinaryExpression;
import org.codehaus.groovy.ast.expr.CastExpression;
import org.codehaus.groovy.ast.expr.ClassExpression;
import org.codehaus.groovy.ast.expr.ConstantExpression;
import org.codehaus.groovy.ast.expr.ConstructorCallExpression;
import org.codehaus.groovy.ast.expr.Expression;
import org.codehaus.groovy.ast.expr.MethodCallExpression;
import org.codehaus.groovy.ast.expr.MethodPointerExpression;
import org.codehaus.groovy.ast.expr.PropertyExpression;
import org.codehaus.groovy.ast.expr.StaticMethodCallExpression;
import org.codehaus.groovy.ast.expr.VariableExpression;
import org.codehaus.groovy.ast.stmt.Statement;
import org.codehaus.groovy.classgen.GeneratorContext;
import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilePhase;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.SourceUnit;
import org.codehaus.groovy.control.customizers.CompilationCustomizer;
import org.codehaus.groovy.control.customizers.SecureASTCustomizer;
import org.codehaus.groovy.jsr223.GroovyScriptEngineImpl;
import org.codehaus.groovy.syntax.Types;

/**
 * Groovy（JSR-223）脚本执行器。compile定义的类（如公式运行时类CtpFormula）放在一个共用的类加载器中，
 * 之后执行的脚本可以import它们；重新编译同名类即替换旧类。
 * 脚本与编译的类在编译时受限：不得使用进程、系统退出、类加载与反射、文件、网络、数据库与脚本引擎的类，
 * 不得调用或取用这些能力的方法与属性名（及动态拼出的名称），不得带注解（注解可在编译时执行代码）。
 */
public class ScriptEvaluator {
	private static final ScriptEvaluator INSTANCE = new ScriptEvaluator();

	/** 不允许使用的包（前缀） */
	private static final String[] FORBIDDEN_PACKAGES = {"java.lang.reflect.", "java.lang.invoke.", "java.io.", "java.nio.", "java.net.",
			"java.sql.", "javax.sql.", "javax.script.", "javax.naming.", "groovy.grape.", "groovy.util.", "org.codehaus.groovy.", "sun.", "com.sun.", "jdk."};
	/** 不允许使用的类 */
	private static final Set<String> FORBIDDEN_CLASSES = new HashSet<String>(Arrays.asList("java.lang.System", "java.lang.Runtime",
			"java.lang.Process", "java.lang.ProcessBuilder", "java.lang.ProcessHandle", "java.lang.Class", "java.lang.ClassLoader",
			"java.lang.Thread", "java.lang.ThreadGroup", "java.lang.Package", "java.lang.Module", "java.lang.ModuleLayer",
			"java.util.ServiceLoader", "groovy.lang.GroovyShell", "groovy.lang.GroovyClassLoader", "groovy.lang.GroovySystem",
			"groovy.lang.MetaClass"));
	/** 不允许调用或取用的方法名与属性名 */
	private static final Set<String> FORBIDDEN_MEMBERS = new HashSet<String>(Arrays.asList("exit", "halt", "execute", "run", "evaluate",
			"getClass", "class", "forName", "getClassLoader", "classLoader", "getContextClassLoader", "contextClassLoader", "loadClass",
			"defineClass", "newInstance", "getMetaClass", "metaClass", "setMetaClass", "invokeMethod", "getProperty", "setProperty",
			"getProperties", "properties", "invoke", "invokeExact", "getMethod", "getMethods", "methods", "getDeclaredMethod",
			"getDeclaredMethods", "declaredMethods", "getField", "getFields", "getDeclaredField", "getDeclaredFields", "declaredFields",
			"getConstructor", "getConstructors", "getDeclaredConstructor", "getDeclaredConstructors", "setAccessible", "accessible",
			"getResource", "getResourceAsStream", "getResources", "delete", "deleteDir", "deleteOnExit", "toURL", "toURI"));

	/** compile定义的类所在的类加载器 */
	private final GroovyClassLoader classLoader = new GroovyClassLoader(ScriptEvaluator.class.getClassLoader(), restricted());
	/** 脚本引擎，缓存已编译的脚本；其类加载器是classLoader的子加载器 */
	private volatile GroovyScriptEngineImpl engine = newEngine();

	public static ScriptEvaluator getInstance() {
		return INSTANCE;
	}

	private GroovyScriptEngineImpl newEngine() {
		return new GroovyScriptEngineImpl(new GroovyClassLoader(classLoader, restricted()));
	}

	private static CompilerConfiguration restricted() {
		CompilerConfiguration config = new CompilerConfiguration();
		config.addCompilationCustomizers(new NoAnnotations(), new Secure());
		return config;
	}

	private static boolean isForbidden(ClassNode type) {
		String name = type.isArray() ? type.getComponentType().getName() : type.getName();
		for (String prefix : FORBIDDEN_PACKAGES) {
			if (name.startsWith(prefix)) {
				return true;
			}
		}
		return FORBIDDEN_CLASSES.contains(name);
	}

	/** 名称为常量且不在禁止之列 */
	private static boolean isAllowedName(String name) {
		return name != null && !FORBIDDEN_MEMBERS.contains(name);
	}

	private static boolean isAllowed(Expression e) {
		if (e instanceof ClassExpression || e instanceof ConstructorCallExpression || e instanceof CastExpression) {
			return !isForbidden(e.getType());
		}
		if (e instanceof VariableExpression) {
			return !isForbidden(((VariableExpression) e).getOriginType());
		}
		if (e instanceof MethodCallExpression) {
			return isAllowedName(((MethodCallExpression) e).getMethodAsString());
		}
		if (e instanceof StaticMethodCallExpression) {
			StaticMethodCallExpression call = (StaticMethodCallExpression) e;
			return !isForbidden(call.getOwnerType()) && isAllowedName(call.getMethod());
		}
		if (e instanceof PropertyExpression) {
			return isAllowedName(((PropertyExpression) e).getPropertyAsString());
		}
		if (e instanceof MethodPointerExpression) {
			Expression name = ((MethodPointerExpression) e).getMethodName();
			return name instanceof ConstantExpression && isAllowedName(name.getText());
		}
		if (e instanceof BinaryExpression && ((BinaryExpression) e).getOperation().getType() == Types.LEFT_SQUARE_BRACKET
				&& ((BinaryExpression) e).getRightExpression() instanceof ConstantExpression) {
			return !FORBIDDEN_MEMBERS.contains(((BinaryExpression) e).getRightExpression().getText());
		}
		return true;
	}

	/**
	 * 用SecureASTCustomizer的访问器和isAllowed检查每个类的全部代码：脚本体、方法、构造方法、静态与实例初始化块、字段初始值
	 * （SecureASTCustomizer自己的call不查构造方法与字段，且脚本另有类时会查到脚本生成的main方法）
	 */
	private static class Secure extends SecureASTCustomizer {
		Secure() {
			addExpressionCheckers(ScriptEvaluator::isAllowed);
		}

		@Override
		public void call(SourceUnit source, GeneratorContext context, ClassNode classNode) {
			GroovyCodeVisitor visitor = createGroovyCodeVisitor();
			if (classNode.isScript()) {
				source.getAST().getStatementBlock().visit(visitor);
			}
			List<MethodNode> methods = new ArrayList<MethodNode>(filterMethods(classNode));
			methods.addAll(classNode.getDeclaredConstructors());
			methods.addAll(classNode.getDeclaredMethods("<clinit>"));
			for (MethodNode method : methods) {
				if (method.getCode() != null) {
					method.getCode().visit(visitor);
				}
			}
			for (FieldNode field : classNode.getFields()) {
				if (field.hasInitialExpression()) {
					field.getInitialExpression().visit(visitor);
				}
			}
			for (Statement statement : classNode.getObjectInitializerStatements()) {
				statement.visit(visitor);
			}
		}
	}

	/** 在注解触发的AST变换执行之前拒绝注解 */
	private static class NoAnnotations extends CompilationCustomizer {
		NoAnnotations() {
			super(CompilePhase.CONVERSION);
		}

		@Override
		public void call(final SourceUnit source, GeneratorContext context, ClassNode classNode) {
			new ClassCodeVisitorSupport() {
				@Override
				protected SourceUnit getSourceUnit() {
					return source;
				}

				@Override
				protected void visitAnnotation(AnnotationNode node) {
					// 编译器自己加的注解（如@Generated）没有行号
					if (node.getLineNumber() > 0) {
						throw new SecurityException("Annotations are not allowed: @" + node.getClassNode().getName());
					}
				}
			}.visitClass(classNode);
		}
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
