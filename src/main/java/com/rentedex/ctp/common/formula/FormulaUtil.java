/*
 * Compiles stored Groovy functions and variables into one generated static class, CtpFormula, and
 * evaluates formula scripts against it through ScriptEvaluator. eval and evalString statically
 * import CtpFormula.*, so they expect compileFormulas to have run first; the generated getVar
 * calls back into getVar here. Constant formulas reach scripts as context variables, taking cached
 * values from realValues (filled by updateRealValue) over their raw expressions. Every script
 * passes log() first, which rejects blacklisted keywords and records the caller. The validation
 * methods check the formula type, evaluate the formula and test the result against its declared
 * data type.
 */
package com.rentedex.ctp.common.formula;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.formula.enums.CATEGORY;
import com.rentedex.ctp.common.formula.enums.DataType;
import com.rentedex.ctp.common.formula.enums.FormulaType;
import com.rentedex.ctp.common.formula.enums.State;
import com.rentedex.ctp.common.formula.manager.FormulaManager;
import com.rentedex.ctp.common.function.CtpFunction;
import com.rentedex.ctp.common.function.CtpFunctionParameter;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.formula.Formula;
import com.rentedex.ctp.common.po.formula.FormulaParam;
import com.rentedex.ctp.common.script.ScriptEvaluator;
import com.rentedex.ctp.common.web.util.WebUtil;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormulaUtil {
	private final static Log LOG = LogFactory.getLog(FormulaUtil.class);
	/**
	 * Named logger that log() writes one audit line to for every script that passes the blacklist.
	 */
	private final static Log SCRIPTLOG = LogFactory.getLog("scriptcompile");

	private static FormulaManager formulaManager;
	/**
	 * Holds JavaFunction formulas built by initFunctions from CtpFunction metadata; nothing in
	 * this class removes entries.
	 */
	public static List<Formula> formulas = new ArrayList<>();

	/**
	 * Matched as plain substrings by log(), so a keyword inside a longer word also rejects the
	 * script; for example "deleteRow" contains "delete".
	 */
	private static Set<String> SCRIPT_BLACKLIST = new HashSet<>();

	static {
		SCRIPT_BLACKLIST.add("System.exit");
		SCRIPT_BLACKLIST.add("Runtime");
		SCRIPT_BLACKLIST.add("ClassLoader");
		SCRIPT_BLACKLIST.add("delete");
		SCRIPT_BLACKLIST.add("JDBCAgent");
		SCRIPT_BLACKLIST.add("Socket");
	}

	/**
	 * Caches evaluated constant values by formula name; getFormulaContext prefers these over the
	 * stored expression text.
	 */
	private static Map<String, Object> realValues = new ConcurrentHashMap<>();

	/**
	 * Resolves the manager from AppContext on first use and reuses it afterwards.
	 */
	public static FormulaManager getFormulaManager() {
		if (FormulaUtil.formulaManager == null) {
			FormulaUtil.formulaManager = (FormulaManager) AppContext.getBean("formulaManager");
		}
		return FormulaUtil.formulaManager;
	}

	/**
	 * Maps each Constant formula's name to its cached value, or else to its raw expression string.
	 * Returns an empty map when no manager bean is available.
	 */
	public static Map getFormulaContext() {
		Map context = new HashMap();
		if (getFormulaManager() != null) {
			List<Formula> allVariable = getFormulaManager().getAllVariable();
			for (Formula formula : allVariable) {
				if (FormulaType.Constant.getKey() == formula.getFormulaType()) {
					context.put(formula.getFormulaName(), realValues.getOrDefault(formula.getFormulaName(), formula.getFormulaExpression()));
				}
			}
		}
		return context;
	}

	/**
	 * Loads every formula with empty criteria and compiles them. If that fails, it compiles an
	 * empty list so CtpFormula still exists with only its getVar helper.
	 */
	public static void compileFormulas() {
		try {
			compileFormulas(getFormulaManager().findFormulas(new HashMap<String, Object>()));
		} catch (BusinessException e) {
			LOG.error("编译公式函数失败，只编译内置方法：", e);
			try {
				compileFormulas(Collections.<Formula>emptyList());
			} catch (BusinessException ex) {
				LOG.error("编译公式函数失败：", ex);
			}
		}
	}

	/**
	 * Builds Groovy source for one class: each GroovyFunction or Variable formula's toString()
	 * goes on its own line, and every other type is skipped. Any compile error is rethrown wrapped
	 * in a BusinessException.
	 */
	public static void compileFormulas(Collection<Formula> formulas) throws BusinessException {
		StringBuilder script = new StringBuilder();
		script.append("package com.rentedex.ctp.common.formula.runtime;");
		script.append("import com.rentedex.ctp.common.AppContext;");
		script.append("public class CtpFormula{\n");
		for (Formula formula : formulas) {
			Integer formulaType = formula.getFormulaType();
			if (formulaType == FormulaType.GroovyFunction.getKey() || formulaType == FormulaType.Variable.getKey()) {
				script.append(formula.toString()).append("\n");
			}
		}
		// Lets generated code read a stored variable, constant or parameterless function by name
		// through FormulaUtil.getVar.
		script.append(" def static getVar(name){com.rentedex.ctp.common.formula.FormulaUtil.getVar(name)}");
		script.append("}");
		try {
			String s = script.toString();
			LOG.debug("编译公式函数：" + s);
			ScriptEvaluator.getInstance().compile(s);
		} catch (Exception e) {
			throw new BusinessException(e);
		}
	}

	public static boolean isValidate(String script) {
		return false;
	}

	/**
	 * Queries the manager on every call and scans for an exact name match. A constant, a variable,
	 * or a Groovy function whose params are empty is evaluated and returned. Because && binds
	 * tighter than ||, the empty-params test applies only to Groovy functions. A match of any
	 * other kind is passed over, and null comes back when nothing qualifies.
	 */
	public static Object getVar(String variableName) throws ScriptException, BusinessException {
		FormulaType[] types = {FormulaType.Variable, FormulaType.Constant, FormulaType.GroovyFunction};
		Map<String, Object> params = new HashMap<>();
		params.put("types", types);
		List<Formula> formulaList = getFormulaManager().findFormulas(params);
		for (Formula formulaPo : formulaList) {
			if (formulaPo.getFormulaName().equals(variableName)) {
				if (formulaPo.getFormulaType() == FormulaType.Constant.getKey()) {
					return calculateExpressionValue(formulaPo);
				} else if (formulaPo.getFormulaType() == FormulaType.Variable.getKey() || formulaPo.getFormulaType() == FormulaType.GroovyFunction.getKey() && Strings.isEmpty(formulaPo.getParams())) {
					return calculateExpressionValue(formulaPo);
				}
			}
		}
		return null;
	}

	/**
	 * For constants, the data type chooses the conversion: String returns the text unchanged,
	 * Numberic evaluates it as a script, DateTime and Date parse it with fixed patterns, and Bool
	 * uses parseBoolean, so any text other than "true" in any case gives false.
	 */
	public static Object calculateExpressionValue(Formula formula) throws ScriptException, BusinessException {
		if (null == formula) {
			return null;
		}
		String expr = formula.getFormulaExpression();
		DataType dataType = DataType.getEnum(formula.getDataType());
		if (FormulaType.Constant.getKey() == formula.getFormulaType()) {
			switch (dataType) {
				case String:
					return expr;
				case Numberic:
					return eval(expr, Collections.emptyMap());
				case DateTime:
					return Datetimes.parse(expr, "yyyy-MM-dd HH:mm");
				case Date:
					return Datetimes.parse(expr, "yyyy-MM-dd");
				case Bool:
					return Boolean.parseBoolean(expr);
				default:
					return null;
			}
		} else if (FormulaType.Variable.getKey() == formula.getFormulaType() || (FormulaType.GroovyFunction.getKey() == formula.getFormulaType() && Strings.isEmpty(formula.getParams()))) {
			return eval(expr, Collections.emptyMap());
		} else {
			return null;
		}
	}

	/**
	 * Only constants are cached. A null result leaves any earlier cached value in place.
	 */
	public static void updateRealValue(Formula formulaPo) throws ScriptException, BusinessException {
		if (formulaPo.getFormulaType() == FormulaType.Constant.getKey()) {
			Object value = calculateExpressionValue(formulaPo);
			if (value != null) {
				realValues.put(formulaPo.getFormulaName(), value);
			}
		}
	}

	/**
	 * Linear search over all variables; returns the first exact name match, or null.
	 */
	public static Formula getVarFormulaByName(String variableName) {
		List<Formula> allVariable = getFormulaManager().getAllVariable();
		for (Formula formulaPo : allVariable) {
			if (formulaPo.getFormulaName().equals(variableName)) {
				return formulaPo;
			}
		}
		return null;
	}

	public static boolean isGroovyFunction(Formula formula) throws BusinessException {
		return FormulaType.GroovyFunction.getKey() == formula.getFormulaType();
	}

	public static boolean isJavaFunction(Formula formula) throws BusinessException {
		return FormulaType.JavaFunction.getKey() == formula.getFormulaType();
	}

	/**
	 * 检查参数公式是否为一个变量型公式
	 */
	public static boolean isVaraible(Formula formula) throws BusinessException {
		// Relies on isConstant, which evaluates the expression, so this can throw a
		// BusinessException for a script that fails to run.
		return !isJavaFunction(formula) && !isGroovyFunction(formula) && !isConstant(formula);
	}

	/**
	 * 检查参数公式是否为一个常量型公式
	 */
	public static boolean isConstant(Formula formula) throws BusinessException {
		// A formula counts as constant when its result prints back to the expression, bare or in
		// double quotes. For example, "42" gives 42 and matches, "\"abc\"" gives abc and matches
		// its quoted form, and "1+1" gives 2 and does not match.
		if (!isJavaFunction(formula) && !isGroovyFunction(formula)) {
			try {
				String expr = formula.getFormulaExpression();
				Object value = eval(expr, new HashMap<>());
				return expr.equals(String.valueOf(value)) || expr.equals("\"" + value + "\"");
			} catch (ScriptException e) {
				LOG.error("表达式校验失败:", e);
				throw new BusinessException("表达式校验失败,请检查！" + e.getLocalizedMessage());
			}
		}
		return false;
	}

	@SuppressWarnings("rawtypes")
	public static Formula transform(CtpFunction func) {
		Formula formula = new Formula();
		formula.setIdIfNew();

		formula.setFormulaName(func.getAliases());
		formula.setFormulaAlias(func.getTitle());
		formula.setFormulaType(FormulaType.JavaFunction.getKey());
		formula.setReturnType(func.getMethod().getReturnType());
		formula.setDataType(formula.getReturnType());
		formula.setCategory(CATEGORY.Global.getKey());
		formula.setDescription(func.getDescription());
		formula.setState(State.Normal.getKey());

		List params = new ArrayList<>();
		for (CtpFunctionParameter funcParam : func.getParameters()) {
			FormulaParam param = new FormulaParam();
			param.setDescription("");
			param.setName(funcParam.getName());
			params.add(param);
		}
		formula.setParams(params);

		return formula;
	}

	@SuppressWarnings("rawtypes")
	public static void initFunctions(Collection<CtpFunction> functions) {
		for (CtpFunction func : functions) {
			formulas.add(transform(func));
		}
	}


	/**
	 * 参数合法性校验
	 *
	 * @param formula
	 * @throws BusinessException
	 */
	public static void validateFormula(Formula formula) throws BusinessException {
		// Accepts only Variable formulas, evaluates the expression without caller context and
		// checks the result type. A StackOverflowError is caught separately to report likely
		// recursive calls.
		try {
			if (FormulaType.Variable.getKey() != formula.getFormulaType()) {
				throw new BusinessException("ctp.formulas.error.notFormualType");
			}
			String expr = formula.getFormulaExpression();
			Object value = eval(expr, Collections.emptyMap());
			validateReturnType(formula, value);
		} catch (ScriptException e) {
			LOG.error(ResourceUtil.getString("ctp.formulas.error.chekcFailed"), e);
			throw new BusinessException("ctp.formulas.error.chekcFailed");
		} catch (StackOverflowError e) {
			LOG.error("校验Groovy函数错误:", e);
			throw new BusinessException("堆栈溢出，请检查是否有递归调用。");
		}
	}

	/**
	 * 参数合法性校验
	 *
	 * @param formula
	 * @throws BusinessException
	 */
	public static void validateConstant(Formula formula) throws BusinessException {
		// Runs the blacklist check and audit log first, then validates the text against its data
		// type. Object is refused as a constant type.
		if (FormulaType.Constant.getKey() != formula.getFormulaType()) {
			throw new BusinessException("ctp.formulas.error.notConstantType");
		}
		String expr = formula.getFormulaExpression();
		log(expr);
		DataType dataType = DataType.getEnum(formula.getDataType());
		switch (dataType) {
			case String:
				break;
			case Numberic:
				// Allows an optional minus sign, digits and an optional fraction: "-12.50" passes,
				// while ".5" and "1e3" fail.
				String regStr = "^(-?\\d+)(\\.\\d+)?$";
				Pattern pattern = Pattern.compile(regStr);
				Matcher matcher = pattern.matcher(expr);
				if (!matcher.matches()) {
					throw new BusinessException("ctp.formulas.error.notNumericType");
				}
				try {
					Object value = eval(expr, Collections.emptyMap());
					if (!(value instanceof Number)) {
						throw new BusinessException("ctp.formulas.error.notNumericType");
					}
				} catch (ScriptException e) {
					throw new BusinessException("ctp.formulas.error.notNumericType");
				}
				break;
			case DateTime:
				String errInfo = ResourceUtil.getString("ctp.formulas.error.notDatetimeType") + ResourceUtil.getString("ctp.formulas.error.datetimeExample");
				// Allows one or two whitespace characters between the date and the time, and then
				// also requires the text to parse with the minute pattern.
				regStr = "^\\d{4}-\\d{2}-\\d{2}\\s{1,2}\\d{2}:\\d{2}$";
				pattern = Pattern.compile(regStr);
				matcher = pattern.matcher(expr);
				if (!matcher.matches()) {
					throw new BusinessException(errInfo);
				} else {
					if (null == Datetimes.parse(expr, "yyyy-MM-dd HH:mm")) {
						throw new BusinessException(errInfo);
					}
				}
				break;
			case Date:
				errInfo = ResourceUtil.getString("ctp.formulas.error.notDateType") + ResourceUtil.getString("ctp.formulas.error.dateExample");
				regStr = "^\\d{4}-\\d{2}-\\d{2}$";
				pattern = Pattern.compile(regStr);
				matcher = pattern.matcher(expr);
				if (!matcher.matches()) {
					throw new BusinessException(errInfo);
				} else {
					if (null == Datetimes.parse(expr, "yyyy-MM-dd")) {
						throw new BusinessException(errInfo);
					}
				}
				break;
			case Bool:
				// With matches() the whole text must equal one alternative, so only exactly "true"
				// or "false" pass.
				regStr = "^(true)|(false)$";
				pattern = Pattern.compile(regStr);
				matcher = pattern.matcher(expr);
				if (!matcher.matches()) {
					throw new BusinessException("ctp.formulas.error.notBooleanType");
				}
				break;
			case Object:
				throw new BusinessException("ctp.formulas.error.unallowedDataType");
			default:
				throw new BusinessException("ctp.formulas.error.unknownDataType");
		}
	}

	/**
	 * Works only for GroovyFunction and Variable formulas and returns false for the rest. It
	 * evaluates the formula definition followed by the sample expression as one script.
	 * validateReturnType rejects null for every data type, so obj is non-null by the
	 * expected-value step. When isSave is false and an expected value is set, dates are compared
	 * after DateUtil.parse and everything else by toString.
	 */
	public static boolean validate(Formula formula, String expression, Map context, boolean isSave) throws BusinessException {
		String script;
		Object obj = null;
		if (formula.getFormulaType() == FormulaType.GroovyFunction.getKey() || formula.getFormulaType() == FormulaType.Variable.getKey()) {
			try {
				script = formula.toString() + ";" + expression;
				obj = eval(script, context);
				validateReturnType(formula, obj);
			} catch (ScriptException e) {
				LOG.error(ResourceUtil.getString("ctp.formulas.error.chekcFailed"), e);
				throw new BusinessException("ctp.formulas.error.chekcFailed");
			} catch (StackOverflowError e) {
				LOG.error("校验Groovy函数错误:", e);
				throw new BusinessException("堆栈溢出，请检查是否有递归调用。");
			}
			if (!isSave) {
				if (null != formula.getExpectValue()) {
					if (formula.getReturnType() == DataType.DateTime.getKey() || formula.getReturnType() == DataType.Date.getKey()) {
						try {
							if (!DateUtil.parse(formula.getExpectValue()).equals(obj)) {
								throw new BusinessException("示例校验成功,检验结果与期望值不符,请检查!");
							}
						} catch (ParseException e) {
							LOG.error(e.getLocalizedMessage(), e);
							throw new BusinessException("示例校验成功,检验结果与期望值不符,请检查!");
						}
					} else if (!obj.toString().equals(formula.getExpectValue())) {
						throw new BusinessException("示例校验成功,检验结果与期望值不符,请检查!");
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 参数返回值类型校验
	 *
	 * @param formula
	 * @param result
	 * @throws BusinessException
	 */
	private static void validateReturnType(Formula formula, Object result) throws BusinessException {
		// Since instanceof is false for null, each case, including Object, rejects a null result.
		DataType dataType = DataType.getEnum(formula.getDataType());
		switch (dataType) {
			case String:
				if (!(result instanceof String)) {
					throw new BusinessException("ctp.formulas.error.notTextType");
				}
				break;
			case Numberic:
				if (!(result instanceof Number)) {
					throw new BusinessException("ctp.formulas.error.notNumericType");
				}
				break;
			case DateTime:
				if (!(result instanceof Date)) {
					throw new BusinessException("ctp.formulas.error.notDatetimeType");
				}
				break;
			case Date:
				if (!(result instanceof Date)) {
					throw new BusinessException("ctp.formulas.error.notDateType");
				}
				break;
			case Bool:
				if (!(result instanceof Boolean)) {
					throw new BusinessException("ctp.formulas.error.notBooleanType");
				}
				break;
			case Object:
				if (!(result instanceof Object)) {
					throw new BusinessException("ctp.formulas.error.notObjectType");
				}
				break;
			default:
				throw new BusinessException("ctp.formulas.error.unknownDataType");
		}
	}

	/**
	 * Throws on the first blacklisted keyword found. HashSet order is unspecified, so when several
	 * keywords appear, which one is reported can vary. Passing scripts are logged with the remote
	 * address and login name.
	 */
	private static void log(String script) throws BusinessException {
		for (String keyword : SCRIPT_BLACKLIST) {
			if (script.indexOf(keyword) > -1) {
				throw new BusinessException("脚本中不允许使用：" + keyword);
			}
		}
		SCRIPTLOG.info(Strings.getRemoteAddr(WebUtil.getRequest()) + "," + AppContext.currentUserLoginName() + "," + script);
	}

	/**
	 * A GroovyFunction is checked by running its sample against its expected value. A Variable is
	 * evaluated directly through ScriptEvaluator, without eval's imports or constant context, and
	 * returns true only when it yields its own text, as in isConstant.
	 */
	public static boolean validate(Formula formula) throws BusinessException {
		if (formula.getFormulaType() == FormulaType.GroovyFunction.getKey()) {
			return validate(formula, formula.getSample(), new HashMap(), false);
		} else if (formula.getFormulaType() == FormulaType.Variable.getKey()) {
			Object value;
			String expr = formula.getFormulaExpression();
			try {
				log(expr);
				value = ScriptEvaluator.getInstance().eval(expr, new HashMap<>());
			} catch (ScriptException e) {
				LOG.error("校验Groovy函数错误:", e);
				throw new BusinessException("公式校验失败,请检查！" + e.getLocalizedMessage());
			} catch (StackOverflowError e) {
				LOG.error("校验Groovy函数错误:", e);
				throw new BusinessException("堆栈溢出，请检查是否有递归调用。");
			}
			return expr.equals(String.valueOf(value)) || expr.equals("\"" + value + "\"");
		}

		return false;
	}

	/**
	 * The caller's context is applied after the constants, so a caller entry overrides a constant
	 * of the same name.
	 */
	public static Object eval(String scriptText, Map context) throws ScriptException, BusinessException {
		log(scriptText);
		Map ctx = new HashMap(getFormulaContext());
		ctx.putAll(context);
		return ScriptEvaluator.getInstance().eval("import com.rentedex.ctp.common.AppContext;import static com.rentedex.ctp.common.formula.runtime.CtpFormula.*;" + scriptText, ctx);
	}

	/**
	 * Wraps the text in double quotes so Groovy reads it as an interpolated string; for example
	 * "Total ${a}" with a=3 in context gives "Total 3".
	 */
	public static String evalString(String text, Map context) throws ScriptException, BusinessException {
		log(text);
		Map ctx = new HashMap(getFormulaContext());
		ctx.putAll(context);
		return ScriptEvaluator.getInstance().eval("import com.rentedex.ctp.common.AppContext;import static com.rentedex.ctp.common.formula.runtime.CtpFormula.*;\"" + text + "\"", ctx).toString();
	}
}
