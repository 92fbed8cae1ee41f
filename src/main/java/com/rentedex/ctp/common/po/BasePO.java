/*
 * Base for persistent entities. The Long key is assigned in code, not by the database: setNewId
 * always replaces it with a generated value, while setIdIfNew fills it only when it is null.
 */
package com.rentedex.ctp.common.po;

import com.rentedex.ctp.util.UUIDGenerator;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * 实体基类：Long型主键，setNewId/setIdIfNew生成新id
 */
@MappedSuperclass
public abstract class BasePO implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "id")
	private Long id;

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
}
