/*
 * Persistent formula definition. Its type, data type, category and state are stored as integer
 * keys, and its parameters are stored as JSON array text. Most getters return the stored columns;
 * getReturnType falls back to the data type, and getParamList parses the JSON. toString renders
 * Groovy functions and variables as static method source, so its output depends on type, name,
 * expression and parameters being set together.
 */
package com.rentedex.ctp.common.po.formula;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.rentedex.ctp.common.formula.enums.DataType;
import com.rentedex.ctp.common.formula.enums.FormulaType;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.codehaus.groovy.runtime.FormatHelper;

/**
 * 公式：常量、变量、Groovy函数或Java函数
 */
@Entity
@Table(name = "ctp_formula")
public class Formula extends BasePO {
	private static final long serialVersionUID = 1L;

	/** 名称，脚本中以此引用 */
	@Column(name = "formula_name", length = 200)
	private String formulaName;

	/** 标题 */
	@Column(name = "formula_alias", length = 200)
	private String formulaAlias;

	/** FormulaType的key */
	@Column(name = "formula_type")
	private Integer formulaType;

	/** 常量值、变量表达式或函数体 */
	@Column(name = "formula_expression", length = 4000)
	private String formulaExpression;

	/** DataType的key */
	@Column(name = "data_type")
	private Integer dataType;

	/** 返回值的DataType的key */
	@Column(name = "return_type")
	private Integer returnType;

	/** CATEGORY的key */
	@Column(name = "category")
	private Integer category;

	@Column(name = "description", length = 1000)
	private String description;

	/** State的key */
	@Column(name = "formula_state")
	private Integer state;

	/** 参数列表（FormulaParam）的JSON文本 */
	@Column(name = "formula_params", length = 2000)
	private String params;

	/** 校验用的示例脚本 */
	@Column(name = "sample", length = 2000)
	private String sample;

	/** 示例的期望值 */
	@Column(name = "expect_value", length = 500)
	private String expectValue;

	/** 所属模板编号 */
	@Column(name = "template_code", length = 200)
	private String templateCode;

	/** 业务系统的code */
	@Column(name = "app_id", length = 100)
	private String appId;

	@Column(name = "org_account_id")
	private Long orgAccountId;

	public String getFormulaName() {
		return formulaName;
	}

	public void setFormulaName(String formulaName) {
		this.formulaName = formulaName;
	}

	public String getFormulaAlias() {
		return formulaAlias;
	}

	public void setFormulaAlias(String formulaAlias) {
		this.formulaAlias = formulaAlias;
	}

	public Integer getFormulaType() {
		return formulaType;
	}

	public void setFormulaType(Integer formulaType) {
		this.formulaType = formulaType;
	}

	public String getFormulaExpression() {
		return formulaExpression;
	}

	public void setFormulaExpression(String formulaExpression) {
		this.formulaExpression = formulaExpression;
	}

	public Integer getDataType() {
		return dataType;
	}

	public void setDataType(Integer dataType) {
		this.dataType = dataType;
	}

	/**
	 * @return 返回值的DataType的key，未设置时即数据类型
	 */
	public Integer getReturnType() {
		// A formula whose return type was never set reports its data type key; once setReturnType
		// has run, the stored key wins.
		return returnType != null ? returnType : dataType;
	}

	/**
	 * 按Java类型设置返回值类型，如String为DataType.String、int为DataType.Numberic
	 */
	public void setReturnType(Class clazz) {
		// Takes a Java class rather than a key, so this setter cannot clear the return type back
		// to null.
		this.returnType = DataType.valueOf(clazz).getKey();
	}

	public Integer getCategory() {
		return category;
	}

	public void setCategory(Integer category) {
		this.category = category;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	/**
	 * @return 参数列表的JSON文本，无参数时为null
	 */
	public String getParams() {
		return params;
	}

	/**
	 * 参数列表，元素为FormulaParam（或同样结构的Map）；空列表即无参数
	 */
	public void setParams(List params) {
		// Null and empty lists both store null, so getParams never returns "[]". A non-empty list
		// is serialized by fastjson, e.g. one parameter named a with no description gives
		// [{"name":"a"}].
		this.params = params == null || params.isEmpty() ? null : JSON.toJSONString(params);
	}

	/**
	 * Excluded from fastjson output so that a serialized Formula does not carry its parameters
	 * twice. Each call parses the text again and returns a new list, which is empty when params is
	 * null or empty.
	 */
	@JSONField(serialize = false)
	public List<FormulaParam> getParamList() {
		return Strings.isEmpty(params) ? new ArrayList<FormulaParam>() : JSON.parseArray(params, FormulaParam.class);
	}

	public String getSample() {
		return sample;
	}

	public void setSample(String sample) {
		this.sample = sample;
	}

	public String getExpectValue() {
		return expectValue;
	}

	public void setExpectValue(String expectValue) {
		this.expectValue = expectValue;
	}

	public String getTemplateCode() {
		return templateCode;
	}

	public void setTemplateCode(String templateCode) {
		this.templateCode = templateCode;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public Long getOrgAccountId() {
		return orgAccountId;
	}

	public void setOrgAccountId(Long orgAccountId) {
		this.orgAccountId = orgAccountId;
	}

	/**
	 * 公式作为运行时类CtpFormula的静态方法：Groovy函数为def static 名称(参数…){函数体}；
	 * 变量为无参方法加同名属性的getter，表达式经FormulaUtil.eval求值，可引用常量、其他变量与函数。
	 * 其他类型返回名称。
	 */
	@Override
	public String toString() {
		// Example: name max, parameters a and b, and body "a > b ? a : b" give "def static max(a,
		// b){", the body on its own line, and then "}".
		if (formulaType != null && formulaType == FormulaType.GroovyFunction.getKey()) {
			StringBuilder names = new StringBuilder();
			for (FormulaParam param : getParamList()) {
				// The separator is added only after the first name, so two parameters give "a, b"
				// and none give empty parentheses.
				names.append(names.length() > 0 ? ", " : "").append(param.getName());
			}
			return "def static " + formulaName + "(" + names + "){\n" + formulaExpression + "\n}";
		}
		if (formulaType != null && formulaType == FormulaType.Variable.getKey()) {
			// Only the first character is upper-cased, e.g. rate becomes getRate, so scripts can
			// read the variable as a property; a null or empty name throws here.
			String getter = "get" + Character.toUpperCase(formulaName.charAt(0)) + formulaName.substring(1);
			// FormatHelper.inspect writes the expression as a quoted, escaped Groovy string
			// literal, so quotes or newlines in it do not break the generated source. The
			// expression is evaluated again on every call, with an empty binding map.
			return "def static " + formulaName + "(){ com.rentedex.ctp.common.formula.FormulaUtil.eval(" + FormatHelper.inspect(formulaExpression) + ", [:]) }\n"
					+ "def static " + getter + "(){ " + formulaName + "() }";
		}
		// Constants, Java functions and a null type all fall through to the bare name.
		return formulaName;
	}
}
