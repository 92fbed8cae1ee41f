/*
 * Persistent enum item that stores only its value text in its own column; the id comes from the
 * base class.
 */
package com.rentedex.ctp.common.po.ctpenumnew;

import com.rentedex.ctp.common.po.BasePO;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 枚举项；enumvalue为枚举值（如时区枚举的偏移量文本）
 */
@Entity
@Table(name = "ctp_enum_item")
public class CtpEnumItem extends BasePO {

	private static final long serialVersionUID = -5093562381960239488L;

	@Column(name = "enumvalue")
	private String enumvalue;

	public String getEnumvalue() {
		return enumvalue;
	}

	public void setEnumvalue(String enumvalue) {
		this.enumvalue = enumvalue;
	}
}
