package com.rentedex.ctp.common.po.ctpenumnew;

import com.rentedex.ctp.util.UUIDGenerator;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 枚举项；enumvalue为枚举值（如时区枚举的偏移量文本）
 */
@Entity
@Table(name = "ctp_enum_item")
public class CtpEnumItem implements Serializable {

	private static final long serialVersionUID = -5093562381960239488L;

	@Id
	@Column(name = "id")
	private Long id;

	@Column(name = "enumvalue")
	private String enumvalue;

	public void setNewId() {
		this.id = UUIDGenerator.getLongUUID();
	}

	public void setIdIfNew() {
		if (this.id == null) {
			setNewId();
		}
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEnumvalue() {
		return enumvalue;
	}

	public void setEnumvalue(String enumvalue) {
		this.enumvalue = enumvalue;
	}
}
