/*
 * Runs the formula engine inside the started application. It covers storing and finding formulas;
 * evaluating expressions that use stored constants, variables and Groovy functions; validating and
 * refusing formulas; and registering Java functions. Formulas are saved under unique names because
 * the database and FormulaUtil's static state persist between tests. Refusals are checked by exact
 * message, and log output by a temporary appender.
 */
package com.rentedex.ctp.common.formula;

import static com.rentedex.ctp.common.formula.enums.FormulaType.*;
import static org.junit.Assert.*;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.formula.enums.DataType;
import com.rentedex.ctp.common.formula.enums.FormulaType;
import com.rentedex.ctp.common.formula.enums.VariableDataType;
import com.rentedex.ctp.common.formula.manager.FormulaManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.formula.Formula;
import com.rentedex.ctp.common.po.formula.FormulaParam;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.*;

import javax.script.ScriptException;

import org.apache.log4j.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:spring/applicationContext.xml")
public class FormulaTest {
	private static final Map<String, Object> NONE = Collections.emptyMap();

	@Autowired
	private FormulaManager manager;

	/**
	 * Lets a lambda throw checked exceptions, which Runnable cannot.
	 */
	private interface Call {
		void run() throws Exception;
	}

	/**
	 * The call must throw an Exception with exactly this message. fail raises an AssertionError,
	 * which catch (Exception) does not swallow, so a call that succeeds fails the test.
	 */
	private static void refused(String message, Call call) {
		try {
			call.run();
			fail("expected refusal: " + message);
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	private static String unique(String name) {
		// System.nanoTime in base 36 gives a suffix that differs between calls and between runs
		// against a kept database.
		return name + "_" + Long.toString(System.nanoTime(), 36);
	}

	private static Formula formula(String name, FormulaType type, DataType dataType, String expression, String... params) {
		Formula formula = new Formula();
		formula.setFormulaName(name);
		formula.setFormulaType(type.getKey());
		formula.setDataType(dataType.getKey());
		formula.setFormulaExpression(expression);
		List<FormulaParam> list = new ArrayList<FormulaParam>();
		for (String param : params) {
			list.add(new FormulaParam());
			list.get(list.size() - 1).setName(param);
		}
		formula.setParams(list);
		return formula;
	}

	/** name(param,…) of each formula */
	private static List<String> names(List<Formula> formulas) {
		List<String> names = new ArrayList<String>();
		for (Formula formula : formulas) {
			StringBuilder s = new StringBuilder(formula.getFormulaName()).append('(');
			for (FormulaParam param : formula.getParamList()) {
				// A comma precedes every parameter except the first, which is detected by the
				// builder still ending in '('. Parameters str and numOfChar give
				// LEFT(str,numOfChar); no parameters give name().
				s.append(s.charAt(s.length() - 1) == '(' ? "" : ",").append(param.getName());
			}
			names.add(s.append(')').toString());
		}
		return names;
	}

	/** Job 9: the formula store */
	@Test
	public void storesAndFindsFormulas() throws Exception {
		String template = unique("T");
		Formula constant = formula(unique("c"), Constant, DataType.Numberic, "7");
		constant.setCategory(5);
		constant.setTemplateCode(template);
		manager.saveFormula(constant);
		String name = constant.getFormulaName();
		assertEquals(Arrays.asList(name + "()"), names(manager.getByTemplateCode(template, "5", "2")));
		assertTrue(names(manager.getFormulaByType("5", "2")).contains(name + "()"));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("types", new FormulaType[] {GroovyFunction});
		// Filtering by GroovyFunction leaves the constant out, and filtering by Constant takes it
		// in.
		assertFalse(names(manager.findFormulas(params)).contains(name + "()"));
		params.put("types", new FormulaType[] {Constant});
		assertTrue(names(manager.findFormulas(params)).contains(name + "()"));
		params.put("formulaName", name);
		params.put("dataType", "");
		// The paged listing, filtered by this unique name with dataType given as an empty string,
		// counts exactly one row.
		assertEquals(1, manager.showFormulaList(new FlipInfo(1, 5), params).getTotal());

		// same name refused where names must be distinct; an update keeps one row
		refused("公式名称已存在：" + name, () -> manager.saveFormula(formula(name, Constant, DataType.String, "x")));
		// With false as the second argument, validate accepts the taken name.
		assertTrue(manager.validate(formula(name, Constant, DataType.String, "x"), false));
		constant.setFormulaExpression("8");
		// Saving the same object again updates its row, and the stored value reads back as Integer
		// 8.
		manager.saveFormula(constant);
		assertEquals(8, manager.getFormulaExpressionValueById(constant.getId()));

		// batch constants are all checked before any is saved
		String a = unique("a"), b = unique("b");
		// The second entry's expression is left as %s so the same batch can be sent once with an
		// invalid boolean and once with a valid one. fastjson accepts the single quotes and bare
		// keys.
		String batch = "[{formulaName:'" + a + "',formulaExpression:'x',dataType:1},{formulaName:'" + b + "',formulaExpression:'%s',dataType:4}]";
		refused(ResourceUtil.getString("ctp.formulas.error.notBooleanType"), () -> manager.saveConstantBatch(String.format(batch, "yes")));
		// The first entry was valid, yet its name is still free, so nothing from the refused batch
		// was stored.
		assertTrue(manager.validateName(formula(a, Constant, DataType.String, "x")));
		manager.saveConstantBatch(String.format(batch, "true"));
		assertEquals(Boolean.TRUE, FormulaUtil.getVar(b));
		String untyped = unique("untyped");
		refused(ResourceUtil.getString("ctp.formulas.error.unknownDataType"), () -> manager.saveConstantBatch("[{formulaName:'" + untyped + "',formulaExpression:'1'}]"));
		assertTrue(manager.validateName(formula(untyped, Constant, DataType.String, "x")));

		// a formula without state is enabled at start
		DBAgent.bulkUpdate("update Formula set state = null where id = :id", Collections.<String, Object>singletonMap("id", constant.getId()));
		((AbstractSystemInitializer) manager).initialize();
		// Read back after initialize, the state is 1 rather than null.
		assertEquals(Integer.valueOf(1), manager.getFormula(constant.getId()).getState());
	}

	/** Job 10: evaluation with stored constants, variables and Groovy functions; the script log */
	@Test
	public void evaluatesWithStoredFormulas() throws Exception {
		// Integer literals stay integers: 1+2 gives Integer 3.
		assertEquals(3, FormulaUtil.eval("1+2", NONE));
		String rate = unique("rate"), rate2 = unique("rate2"), twice = unique("twice");
		manager.saveFormula(formula(rate, Constant, DataType.Numberic, "0.5"));
		// The constant reads as BigDecimal 0.5, so rate*2 is 1.0 with scale 1. BigDecimal equality
		// compares scale, so the expected value is written "1.0".
		assertEquals(new BigDecimal("1.0"), FormulaUtil.eval(rate + "*2", NONE));
		assertEquals(new BigDecimal("0.5"), FormulaUtil.getVar(rate));
		assertEquals("r=0.5", FormulaUtil.evalString("r=${" + rate + "}", NONE));
		manager.saveFormula(formula(rate2, Variable, DataType.Numberic, rate + "*4"));
		// The variable is 0.5*4 = 2.0, and it answers both as a plain name and as a call, so the
		// sum is 4.0.
		assertEquals(new BigDecimal("4.0"), FormulaUtil.eval(rate2 + " + " + rate2 + "()", NONE));
		assertEquals(new BigDecimal("2.0"), FormulaUtil.getVar(rate2));
		Formula function = formula(twice, GroovyFunction, DataType.Numberic, "x * 2 + getVar('" + rate + "')", "x");
		function.setSample(twice + "(1)");
		manager.saveFormula(function);
		// twice(3) = 3*2 + 0.5 = 6.5, with the function reading the constant through getVar.
		assertEquals(new BigDecimal("6.5"), FormulaUtil.eval(twice + "(3)", NONE));

		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
		Logger logger = Logger.getLogger("scriptcompile");
		logger.setLevel(Level.INFO);
		logger.addAppender(appender);
		User user = new User();
		user.setLoginName("formula-tester");
		// The user in the thread context supplies the login name that is logged with the script.
		AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
		try {
			FormulaUtil.eval("40+2", NONE); // within the test's mock request from 127.0.0.1
		} finally {
			logger.removeAppender(appender);
			// Runs even if eval throws, so neither the appender nor the thread's user leaks into
			// later tests.
			AppContext.clearThreadContext();
		}
		// The log line is client address, login name and script, separated by commas.
		assertTrue(log.toString(), log.toString().contains("127.0.0.1,formula-tester,40+2"));
	}

	/** Job 11: validation, then its branches */
	@Test
	public void validatesFormulas() throws Exception {
		Formula function = formula("half", GroovyFunction, DataType.Numberic, "n / 2", "n");
		function.setSample("half(5)");
		function.setExpectValue("2.5");
		// half(5) = 2.5 matches the expected value; an expected value of 3 makes validate throw.
		assertTrue(FormulaUtil.validate(function));
		function.setExpectValue("3");
		refused("示例校验成功,检验结果与期望值不符,请检查!", () -> FormulaUtil.validate(function));

		// Each row holds the constant text, the data type key, the error key suffix and, when not
		// empty, the suffix of an example text appended to the message.
		String[][] bad = {{"12a", "2", "notNumericType", ""}, {"yes", "4", "notBooleanType", ""}, {"x", "17", "unallowedDataType", ""},
				{"2026-02-30 10:00", "3", "notDatetimeType", "datetimeExample"}, {"2026-02-30", "18", "notDateType", "dateExample"}};
		for (String[] c : bad) {
			Formula constant = formula("k", Constant, DataType.getEnum(Integer.parseInt(c[1])), c[0]);
			String key = "ctp.formulas.error.";
			refused(ResourceUtil.getString(key + c[2]) + (c[3].isEmpty() ? "" : ResourceUtil.getString(key + c[3])), () -> FormulaUtil.validateConstant(constant));
		}
		// A day and time that exist pass, so the two date rows above fail on their day alone.
		FormulaUtil.validateConstant(formula("k", Constant, DataType.DateTime, "2026-02-28 10:00"));
		refused("脚本中不允许使用：System.exit", () -> FormulaUtil.eval("System.exit(0)", NONE));
		refused("脚本中不允许使用：Runtime", () -> FormulaUtil.eval("Runtime.getRuntime()", NONE));
		// the engine itself refuses what the blacklist stands for, however the script writes it
		Formula shell = formula(unique("shell"), GroovyFunction, DataType.String, "'echo hi'.execute().text");
		shell.setSample(shell.getFormulaName() + "()");
		// A function whose script would run a shell command is refused on save with the general
		// validation message.
		refused("公式校验失败，请检查表达式", () -> manager.saveFormula(shell));
		// These scripts avoid the blacklisted text yet must still end in a ScriptException from
		// the engine. fail's AssertionError is not a ScriptException, so it escapes the catch.
		for (String script : new String[] {"'echo hi'.execute()", "Class.forName('java.lang.Sys' + 'tem')"}) {
			try {
				FormulaUtil.eval(script, NONE);
				fail(script);
			} catch (ScriptException expected) {
			}
		}

		refused(ResourceUtil.getString("ctp.formulas.error.notTextType"), () -> FormulaUtil.validateFormula(formula("v", Variable, DataType.String, "1+2")));
		assertTrue(FormulaUtil.isConstant(formula("k", Constant, DataType.Numberic, "12")) && FormulaUtil.isVaraible(formula("v", Variable, DataType.Numberic, "1+2")));
		// A name starting with a digit is refused, a JavaFunction cannot pass validate, and MID is
		// taken by a registered Java function.
		refused("公式名称不合法：1abc", () -> manager.validate(formula("1abc", Constant, DataType.String, "x"), true));
		refused("Java函数只能由@Function注解注册", () -> manager.validate(formula(unique("j"), JavaFunction, DataType.String, "x"), true));
		refused("公式名称已存在：MID", () -> manager.saveFormula(formula("MID", Constant, DataType.String, "x")));

		// a stored variable updated to refer to itself is refused like a recursive Groovy function, and kept
		String rate4 = unique("rate4");
		Formula variable = formula(rate4, Variable, DataType.Numberic, "3");
		manager.saveFormula(variable);
		Formula update = formula(rate4, Variable, DataType.Numberic, rate4 + " + 1");
		update.setId(variable.getId());
		// rate4 + 1 with rate4 referring to itself ends in a stack overflow. The refused update
		// leaves expression 3, which still evaluates to Integer 3.
		refused("堆栈溢出，请检查是否有递归调用。", () -> manager.saveFormula(update));
		assertEquals("3", manager.getFormula(variable.getId()).getFormulaExpression());
		assertEquals(3, FormulaUtil.eval(rate4, NONE));
	}

	/** Job 12: Java functions from @Function methods; the compiled runtime class */
	@Test
	public void registersJavaFunctions() throws Exception {
		List<String> functions = names(FormulaUtil.formulas);
		List<String> expected = Arrays.asList("MID(str,startNum,numOfChar)", "LEFT(str,numOfChar)");
		assertTrue(functions.toString(), functions.containsAll(expected));
		// Finds MID by its rendered signature to check its alias, return type and formula type.
		Formula mid = FormulaUtil.formulas.get(functions.indexOf(expected.get(0)));
		assertEquals("截取文本", mid.getFormulaAlias());
		assertEquals(Integer.valueOf(DataType.String.getKey()), mid.getReturnType());
		assertEquals(Integer.valueOf(JavaFunction.getKey()), mid.getFormulaType());
		// valueOf maps Java classes to formula types: Integer to Numberic, Timestamp to DateTime,
		// String to String.
		assertEquals(Arrays.asList(VariableDataType.Numberic, VariableDataType.DateTime, VariableDataType.String),
				Arrays.asList(VariableDataType.valueOf(Integer.class), VariableDataType.valueOf(java.sql.Timestamp.class), VariableDataType.valueOf(String.class)));
		assertTrue(names(manager.getFunctions(null, "1")).containsAll(expected));
		List<String> numeric = names(manager.getFunctions("2", null, "wf_branch_function"));
		assertTrue(numeric.containsAll(expected) && !numeric.contains("检查ERP库存()"));

		// a recompiled class replaces the old one for later scripts
		FormulaUtil.compileFormulas(Arrays.asList(formula("tmp", Variable, DataType.Numberic, "1")));
		// Each compile from a one-formula list replaces the previous class, so tmp reads 1 and
		// then 2.
		assertEquals(1, FormulaUtil.eval("tmp", NONE));
		FormulaUtil.compileFormulas(Arrays.asList(formula("tmp", Variable, DataType.Numberic, "2")));
		assertEquals(2, FormulaUtil.eval("tmp", NONE));
		FormulaUtil.compileFormulas();
	}
}
