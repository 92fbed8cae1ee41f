/*
 * Persistent per-member setting: each row pairs a member id with a setting key and its value text.
 */
package com.rentedex.ctp.common.po.customize;

import com.rentedex.ctp.common.po.BasePO;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 人员的个性化设置：ckey为设置项（如timezone），cvalue为其值
 */
@Entity
@Table(name = "ctp_customize")
public class CtpCustomize extends BasePO {

	private static final long serialVersionUID = 4726198536034710271L;

	@Column(name = "member_id")
	private Long memberId;

	@Column(name = "ckey")
	private String ckey;

	/**
	 * The value column holds at most 4000 characters, so a longer value cannot be stored as is.
	 */
	@Column(name = "cvalue", length = 4000)
	private String cvalue;

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public String getCkey() {
		return ckey;
	}

	public void setCkey(String ckey) {
		this.ckey = ckey;
	}

	public String getCvalue() {
		return cvalue;
	}

	public void setCvalue(String cvalue) {
		this.cvalue = cvalue;
	}
}
