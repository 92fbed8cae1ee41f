/*
 * One named and described parameter of a function formula; Formula stores a list of these as JSON
 * text and reads it back, so the property names here set the JSON field names.
 */
package com.rentedex.ctp.common.po.formula;

import java.io.Serializable;

/**
 * 公式（函数）的一个参数，随公式以JSON文本保存在Formula.params中
 */
public class FormulaParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
