/*
 * Manages formulas (constants, variables, Groovy functions and Java functions) stored through
 * FormulasDao and mirrored in FormulaUtil's compiled runtime. As an initializer at order 10, it
 * has the DAO update enable states, registers the @Function methods found by annotationFactory as
 * Java functions, evaluates every constant and compiles the rest. Saving runs fillDefaults, then
 * validation, then store, and store refreshes FormulaUtil so the runtime matches the database
 * after each write. Queries read either the in-memory function list FormulaUtil.formulas or the
 * database, through the DAO or an HQL string built in query.
 */
package com.rentedex.ctp.common.formula.manager;

import com.alibaba.fastjson.JSON;
import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.formula.FormulaUtil;
import com.rentedex.ctp.common.formula.dao.FormulasDao;
import com.rentedex.ctp.common.formula.enums.CATEGORY;
import com.rentedex.ctp.common.formula.enums.DataType;
import com.rentedex.ctp.common.formula.enums.FormulaType;
import com.rentedex.ctp.common.formula.enums.State;
import com.rentedex.ctp.common.function.CtpFunction;
import com.rentedex.ctp.common.function.CtpFunctionParameter;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.formula.Formula;
import com.rentedex.ctp.common.po.formula.FormulaParam;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AnnotationFactory;
import com.rentedex.ctp.util.annotation.Function;
import com.rentedex.ctp.util.annotation.MethodAnnotation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.lang.model.SourceVersion;
import javax.script.ScriptException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

/**
 * 公式管理：公式的保存、校验与查询。启动时补全公式状态、注册@Function注解的Java函数，
 * 计算常量值并编译变量与Groovy函数（运行时类CtpFormula）。
 */
public class FormulaManagerImpl extends AbstractSystemInitializer implements FormulaManager {
	private static final Log LOG = CtpLogFactory.getLog(FormulaManagerImpl.class);

	/**
	 * Both collaborators are injected by setter and must be set before initialize runs.
	 */
	private FormulasDao formulasDao;
	private AnnotationFactory annotationFactory;

	/** 已注册的Java函数，按函数名 */
	private final Map<String, CtpFunction> javaFunctions = new ConcurrentHashMap<String, CtpFunction>();

	public void setFormulasDao(FormulasDao formulasDao) {
		this.formulasDao = formulasDao;
	}

	public void setAnnotationFactory(AnnotationFactory annotationFactory) {
		this.annotationFactory = annotationFactory;
	}

	/**
	 * 在AnnotationHandler（-10）扫描之后执行
	 */
	@Override
	public int getSortOrder() {
		// Every initializer left at the default order 0 also runs before this one.
		return 10;
	}

	@Override
	public void initialize() {
		// The DAO state update runs first and Java functions are registered next, so both are done
		// before constants are evaluated and formulas are compiled below.
		formulasDao.updateEnableState();
		initFunctions();
		// Each constant is evaluated separately; a failing one is logged and skipped, so the other
		// constants and the compile step still run.
		for (Formula formula : getAllVariable()) {
			if (FormulaType.Constant.getKey() == formula.getFormulaType()) {
				try {
					FormulaUtil.updateRealValue(formula);
				} catch (Exception e) {
					LOG.error("常量取值失败：" + formula.getFormulaName(), e);
				}
			}
		}
		// Compiles the stored variables and Groovy functions once, after all constant values are
		// set.
		FormulaUtil.compileFormulas();
	}

	/**
	 * 把AnnotationHandler找到的@Function方法作为Java函数交给FormulaUtil
	 */
	private void initFunctions() {
		Set<MethodAnnotation> found = annotationFactory.getAnnotationOfMethod(Function.class);
		// Null means the scan found no @Function methods; nothing is registered and
		// FormulaUtil.initFunctions is not called.
		if (found == null) {
			return;
		}
		// Collects the names FormulaUtil already knows, so a method whose alias matches one is not
		// handed to FormulaUtil a second time.
		Set<String> registered = new HashSet<String>();
		for (Formula formula : FormulaUtil.formulas) {
			registered.add(formula.getFormulaName());
		}
		List<CtpFunction> functions = new ArrayList<CtpFunction>();
		for (MethodAnnotation methodAnnotation : found) {
			CtpFunction function = new CtpFunction(methodAnnotation.getMethod(), (Function) methodAnnotation.getAnnotation());
			try {
				// DataType.valueOf(Class) throws UnsupportedOperationException for a return type
				// with no data type; such a method is skipped entirely, with a warning.
				DataType.valueOf(function.getMethod().getReturnType());
			} catch (UnsupportedOperationException e) {
				LOG.warn("公式函数的返回类型不支持，忽略：" + function.getMethod(), e);
				continue;
			}
			// Keyed by getAliases, the name formulas use. registered.add is false for a name
			// already seen, so of two methods with one alias only the first goes to FormulaUtil.
			javaFunctions.put(function.getAliases(), function);
			if (registered.add(function.getAliases())) {
				functions.add(function);
			}
		}
		FormulaUtil.initFunctions(functions);
	}

	@Override
	public boolean hasFormulasByType(String category, String templateCode) {
		// True when at least one stored formula matches the category and template code; the other
		// conditions are left open.
		return !query(category, templateCode, null, null, null).isEmpty();
	}

	@Override
	public Formula getFormula(Long id) {
		return formulasDao.getFormula(id);
	}

	@Override
	public Object checkLoadFormula(Long id) {
		// Returns a Boolean typed as Object; a null id gives false without a DAO call.
		return id != null && formulasDao.getFormula(id) != null;
	}

	@Override
	public Object getFormulaExpressionValueById(Long formulaId) throws BusinessException {
		Formula formula = formulasDao.getFormula(formulaId);
		if (formula == null) {
			// The id is passed as a String argument for the {0} in the message.
			throw new BusinessException("公式不存在：{0}", String.valueOf(formulaId));
		}
		try {
			return FormulaUtil.calculateExpressionValue(formula);
		} catch (ScriptException e) {
			// No key is set here, so getMessage returns the wrapped ScriptException's toString.
			throw new BusinessException(e);
		}
	}

	@Override
	public void saveFormula(Formula formula) throws BusinessException {
		// Missing state and category get defaults first, then the formula is validated with name
		// uniqueness enforced before anything is written.
		fillDefaults(formula);
		validate(formula, true);
		store(formula);
	}

	@Override
	public void saveConstantBatch(String formulaJSON) throws BusinessException {
		List<Formula> constants = JSON.parseArray(formulaJSON, Formula.class);
		Set<String> names = new HashSet<String>();
		// 全部通过校验后才保存
		for (Formula formula : constants) {
			// Entries without a type become constants, and every entry is checked with the
			// constant rules below whatever its type.
			if (formula.getFormulaType() == null) {
				formula.setFormulaType(FormulaType.Constant.getKey());
			}
			fillDefaults(formula);
			// Names are also checked within the batch, e.g. two entries both named rate fail on
			// the second even though neither is stored yet.
			if (!names.add(formula.getFormulaName())) {
				throw new BusinessException("公式名称已存在：{0}", formula.getFormulaName());
			}
			// This compares only against stored formulas and registered functions; the batch's own
			// duplicates were caught just above.
			checkName(formula, true);
			checkDataType(formula);
			FormulaUtil.validateConstant(formula);
		}
		// Each store also refreshes that constant's runtime value in FormulaUtil.
		for (Formula formula : constants) {
			store(formula);
		}
	}

	private void fillDefaults(Formula formula) {
		// Only null fields are filled, e.g. a formula with no category becomes Global; values that
		// were given are kept.
		if (formula.getState() == null) {
			formula.setState(State.Normal.getKey());
		}
		if (formula.getCategory() == null) {
			formula.setCategory(CATEGORY.Global.getKey());
		}
	}

	/**
	 * 新增或更新；常量更新其值，变量与Groovy函数重新编译
	 */
	private void store(Formula formula) throws BusinessException {
		// An id counts as existing only when the DAO finds a row for it; an id with no stored row
		// goes to the save branch after setIdIfNew.
		if (formula.getId() != null && formulasDao.getFormula(formula.getId()) != null) {
			formulasDao.updateFormula(formula);
		} else {
			formula.setIdIfNew();
			formulasDao.saveFormula(formula);
		}
		// A constant only needs its own value refreshed; any other type triggers a full recompile
		// of all stored formulas, so each non-constant save costs a complete compile.
		if (FormulaType.Constant.getKey() == formula.getFormulaType()) {
			try {
				FormulaUtil.updateRealValue(formula);
			} catch (ScriptException e) {
				// The row has already been written when a ScriptException from evaluating the
				// constant is rethrown here.
				throw new BusinessException(e);
			}
		} else {
			FormulaUtil.compileFormulas();
		}
	}

	@Override
	public Map<Long, Boolean> hasFormulaByIds(String varJSONStr) {
		// LinkedHashMap keeps the input order; a null element maps to false, and a repeated id
		// keeps its first position.
		Map<Long, Boolean> result = new LinkedHashMap<Long, Boolean>();
		for (Long id : JSON.parseArray(varJSONStr, Long.class)) {
			result.put(id, id != null && formulasDao.getFormula(id) != null);
		}
		return result;
	}

	@Override
	public List<Formula> getAllVariable() {
		return formulasDao.getAllVariable();
	}

	@Override
	public List<Formula> getAllVariable(List<String> types) {
		List<Formula> result = new ArrayList<Formula>();
		for (Formula formula : formulasDao.getAllVariable()) {
			// types lists data types to exclude, compared as strings, e.g. ["3"] drops variables
			// whose dataType is 3; null returns all variables.
			if (types == null || !types.contains(String.valueOf(formula.getDataType()))) {
				result.add(formula);
			}
		}
		return result;
	}

	@Override
	public List<Formula> getFormulaByType(String category, String type) {
		return query(category, null, type, null, null);
	}

	@Override
	public List<Formula> getFormulaByType(String category, String type, String appId, String orgAccountId) {
		return query(category, null, type, appId, orgAccountId);
	}

	@Override
	public boolean validate(Formula formula, boolean nameDistinct) throws BusinessException {
		checkName(formula, nameDistinct);
		// An unknown key for which getEnum yields null is reported the same way as a missing type.
		FormulaType type = formula.getFormulaType() == null ? null : FormulaType.getEnum(formula.getFormulaType());
		if (type == null) {
			throw new BusinessException("未知的公式类型");
		}
		checkDataType(formula);
		switch (type) {
			case Constant:
				FormulaUtil.validateConstant(formula);
				break;
			case Variable:
				// 以这个定义替换同名的已存公式编译后校验，引用自身的递归在此暴露；之后恢复已存的公式
				List<Formula> formulas = new ArrayList<Formula>(Collections.singletonList(formula));
				// The empty map gives findFormulas no type or return-type condition, so every
				// stored formula is compiled alongside the candidate.
				for (Formula stored : findFormulas(new HashMap<String, Object>())) {
					if (!stored.getFormulaName().equals(formula.getFormulaName())) {
						formulas.add(stored);
					}
				}
				FormulaUtil.compileFormulas(formulas);
				try {
					FormulaUtil.validateFormula(formula);
				} finally {
					// The recompile from storage runs even when validateFormula throws, so the
					// unsaved definition never stays in the runtime.
					FormulaUtil.compileFormulas();
				}
				break;
			case GroovyFunction:
				// A sample call is required before the Groovy source itself is checked.
				if (Strings.isEmpty(formula.getSample())) {
					throw new BusinessException("请填写Groovy函数的调用示例");
				}
				FormulaUtil.validate(formula);
				break;
			default:
				throw new BusinessException("Java函数只能由@Function注解注册");
		}
		// Always true when it returns; every failure is reported by an exception.
		return true;
	}

	@Override
	public boolean validate(Formula formula, String expression, Map variables, boolean nameDistinct) throws BusinessException {
		checkName(formula, nameDistinct);
		// A null variables map is replaced by an empty one before FormulaUtil checks the
		// expression.
		return FormulaUtil.validate(formula, expression, variables == null ? new HashMap() : variables, false);
	}

	private static void checkDataType(Formula formula) throws BusinessException {
		// A missing data type and a key DataType doesn't know fail with the same i18n key.
		if (formula.getDataType() == null || DataType.getEnum(formula.getDataType()) == null) {
			throw new BusinessException("ctp.formulas.error.unknownDataType");
		}
	}

	private void checkName(Formula formula, boolean nameDistinct) throws BusinessException {
		// validateName runs even when nameDistinct is false, so an invalid identifier always
		// throws; only a duplicate name is tolerated then.
		if (!validateName(formula) && nameDistinct) {
			throw new BusinessException("公式名称已存在：{0}", formula.getFormulaName());
		}
	}

	/**
	 * 名称须是合法的标识符（否则抛出异常）；已被其他公式或Java函数使用时返回false
	 */
	@Override
	public boolean validateName(Formula formula) throws BusinessException {
		String name = formula.getFormulaName();
		// The name must be a Java identifier, must not be a Java keyword and must not be one of
		// the listed words, e.g. rate2 passes while 2rate, class and def throw.
		if (name == null || !SourceVersion.isIdentifier(name) || SourceVersion.isKeyword(name) || Strings.in(name, "def", "as", "in", "trait")) {
			throw new BusinessException("公式名称不合法：{0}", name);
		}
		// A name used by a registered function is taken, whatever the formula's id.
		for (Formula function : FormulaUtil.formulas) {
			if (name.equals(function.getFormulaName())) {
				return false;
			}
		}
		for (Formula other : formulasDao.getFormula(name)) {
			// A row with the formula's own id is ignored, so updating under an unchanged name
			// passes; a new formula with a null id clashes with any row of that name.
			if (!other.getId().equals(formula.getId())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 条件：types（FormulaType数组或集合）或formulaType，dataType或returnType；值可为枚举、数字或逗号分隔的key
	 */
	@Override
	public List<Formula> findFormulas(Map<String, Object> map) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (map != null) {
			// types takes precedence over formulaType, and dataType over returnType; a null map
			// leaves params empty.
			params.put("formulaType", keys(map.get("types") != null ? map.get("types") : map.get("formulaType")));
			params.put("returnType", keys(map.get("dataType") != null ? map.get("dataType") : map.get("returnType")));
		}
		return formulasDao.getAllFormula(params);
	}

	private static List<Integer> keys(Object value) {
		if (value == null) {
			return null;
		}
		// Accepts a collection, an array or a single value, e.g. "1, 3" gives [1, 3]. A
		// non-numeric entry or an EnumsCode with a non-numeric value throws NumberFormatException.
		Collection<?> values = value instanceof Collection ? (Collection<?>) value
				: value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
		List<Integer> keys = new ArrayList<Integer>();
		for (Object v : values) {
			if (v instanceof EnumsCode) {
				keys.add(Integer.valueOf(((EnumsCode) v).getValue()));
			} else if (v instanceof Number) {
				keys.add(((Number) v).intValue());
			} else if (v != null) {
				for (String key : v.toString().split(",")) {
					if (!key.trim().isEmpty()) {
						keys.add(Integer.valueOf(key.trim()));
					}
				}
			}
		}
		// An empty result, e.g. from a blank string, returns null, the same as a null input.
		return keys.isEmpty() ? null : keys;
	}

	@Override
	public FlipInfo showFormulaList(FlipInfo fi, Map params) throws BusinessException {
		// A null params map reaches the DAO as null conditions.
		Map conditions = null;
		if (params != null) {
			// 页面上未填的条件（空串）不作为条件
			conditions = new HashMap();
			for (Object key : params.keySet()) {
				Object value = params.get(key);
				if (value != null && !value.toString().trim().isEmpty()) {
					conditions.put(key, value);
				}
			}
		}
		// The DAO's return value is unused and fi itself is returned, so the DAO must record the
		// page in fi.
		formulasDao.getAllFornulaList(fi, conditions);
		return fi;
	}

	@Override
	public List<Formula> getFunctions(String refDataType, String dataType) {
		return getFunctions(refDataType, dataType, null);
	}

	/**
	 * 全局函数：Java函数与启用的Groovy函数。dataType为返回的数据类型；refDataType为引用的数据类型，
	 * 即函数须有可接收该类型的参数；flag为Java函数@Function的category，给出时只取这些Java函数
	 */
	@Override
	public List<Formula> getFunctions(String refDataType, String dataType, String flag) {
		List<Formula> result = new ArrayList<Formula>();
		for (Formula formula : FormulaUtil.formulas) {
			// Only entries of FormulaUtil.formulas that were registered here as Java functions
			// qualify; dataType is compared with the formula's data type as a string.
			CtpFunction function = javaFunctions.get(formula.getFormulaName());
			if (function != null && (Strings.isEmpty(dataType) || dataType.equals(String.valueOf(formula.getDataType())))
					&& (Strings.isEmpty(flag) || flag.equals(function.getCategory())) && accepts(function, refDataType)) {
				result.add(formula);
			}
		}
		if (Strings.isEmpty(flag)) {
			// An empty dataType adds no data-type condition to the query.
			for (Formula formula : query(CATEGORY.Global.getValue(), null, dataType, null, null)) {
				// A stored Global Groovy function counts only with state Normal, where a null
				// state fails. With a refDataType set, any non-empty parameter list is enough,
				// since parameter types are not checked for Groovy functions.
				if (FormulaType.GroovyFunction.getKey() == formula.getFormulaType() && Integer.valueOf(State.Normal.getKey()).equals(formula.getState())
						&& (Strings.isEmpty(refDataType) || !formula.getParamList().isEmpty())) {
					result.add(formula);
				}
			}
		}
		return result;
	}

	private static boolean accepts(CtpFunction function, String refDataType) {
		if (Strings.isEmpty(refDataType)) {
			return true;
		}
		for (CtpFunctionParameter parameter : function.getParameters()) {
			// An Object parameter accepts any type. Otherwise a parameter matches when its Java
			// type maps to the DataType whose value equals refDataType. A function without
			// parameters never passes a non-empty refDataType.
			if (parameter.getType() == Object.class) {
				return true;
			}
			try {
				if (DataType.valueOf(parameter.getType()).getValue().equals(refDataType)) {
					return true;
				}
			} catch (UnsupportedOperationException e) {
				// 不对应任何数据类型的参数
			}
		}
		return false;
	}

	@Override
	public List<Formula> getByCategory(String category) {
		return query(category, null, null, null, null);
	}

	@Override
	public List<Formula> getByCategory(String category, String returnType) {
		return query(category, null, returnType, null, null);
	}

	@Override
	public List<Formula> getByTemplateCode(String templateCode, String category) {
		return query(category, templateCode, null, null, null);
	}

	@Override
	public List<Formula> getByTemplateCode(String templateCode, String category, String returnType) {
		return query(category, templateCode, returnType, null, null);
	}

	@Override
	public List<Formula> getByTemplateCode(String templateCode) {
		return query(null, templateCode, null, null, null);
	}

	/**
	 * 按类别、模板编号、数据类型、业务系统与单位查询已保存的公式，空条件不限制
	 */
	private List<Formula> query(String category, String templateCode, String dataType, String appId, String orgAccountId) {
		// "where 1=1" lets every condition be appended starting with "and".
		StringBuilder hql = new StringBuilder("from Formula where 1=1");
		Map<String, Object> params = new HashMap<String, Object>();
		// category and dataType are parsed as Integer and orgAccountId as Long, so a non-numeric
		// string throws NumberFormatException; empty values add no condition.
		condition(hql, params, "category", Strings.isEmpty(category) ? null : Integer.valueOf(category));
		condition(hql, params, "templateCode", templateCode);
		condition(hql, params, "dataType", Strings.isEmpty(dataType) ? null : Integer.valueOf(dataType));
		condition(hql, params, "appId", appId);
		condition(hql, params, "orgAccountId", Strings.isEmpty(orgAccountId) ? null : Long.valueOf(orgAccountId));
		hql.append(" order by formulaName");
		return DBAgent.find(hql.toString(), params);
	}

	private static void condition(StringBuilder hql, Map<String, Object> params, String property, Object value) {
		// Property names come only from the fixed literals passed in, and values are bound as
		// named parameters; null or empty-string values add no condition.
		if (value != null && !"".equals(value)) {
			hql.append(" and ").append(property).append(" = :").append(property);
			params.put(property, value);
		}
	}

	@Override
	public boolean hasFunction(String name, String category) {
		// Registered functions count only for an empty or Global category. Stored Groovy functions
		// are matched on category as a string, and an empty category matches any.
		if (Strings.isEmpty(category) || CATEGORY.Global.getValue().equals(category)) {
			for (Formula function : FormulaUtil.formulas) {
				if (function.getFormulaName().equals(name)) {
					return true;
				}
			}
		}
		for (Formula formula : formulasDao.getFormula(name)) {
			if (FormulaType.GroovyFunction.getKey() == formula.getFormulaType()
					&& (Strings.isEmpty(category) || category.equals(String.valueOf(formula.getCategory())))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 公式编辑器（Ace）的自动完成提示：启用的Java函数、Groovy函数、变量与常量，JSON数组
	 */
	@Override
	public String getAceTipInfo() throws BusinessException {
		List<Formula> all = new ArrayList<Formula>(FormulaUtil.formulas);
		all.addAll(formulasDao.getAllFormula(new HashMap<String, Object>()));
		List<Map<String, Object>> tips = new ArrayList<Map<String, Object>>();
		for (Formula formula : all) {
			// A null state counts as enabled; any other state besides Normal is left out.
			if (formula.getState() != null && State.Normal.getKey() != formula.getState()) {
				continue;
			}
			String value = formula.getFormulaName();
			int type = formula.getFormulaType();
			// Functions insert their parameter names, e.g. max with params a and b gives max(a,
			// b); variables and constants insert just the name.
			if (type == FormulaType.GroovyFunction.getKey() || type == FormulaType.JavaFunction.getKey()) {
				StringBuilder names = new StringBuilder();
				for (FormulaParam param : formula.getParamList()) {
					names.append(names.length() > 0 ? ", " : "").append(param.getName());
				}
				value += "(" + names + ")";
			}
			Map<String, Object> tip = new LinkedHashMap<String, Object>();
			tip.put("caption", formula.getFormulaName());
			tip.put("value", value);
			tip.put("meta", FormulaType.getText(type));
			// Joins alias and description with a space, with missing parts as empty, and trims, so
			// a formula with neither gets an empty docText.
			tip.put("docText", (StringUtils.defaultString(formula.getFormulaAlias()) + " " + StringUtils.defaultString(formula.getDescription())).trim());
			tips.add(tip);
		}
		return JSON.toJSONString(tips);
	}
}
