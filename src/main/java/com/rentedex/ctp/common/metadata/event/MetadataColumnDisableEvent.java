/*
 * Event describing a metadata column being disabled, carrying the column, its disabled labels, the
 * organisation account id and a table id. The constructor only passes the source to Event, so
 * every other field stays null until its setter is called before publishing.
 */
package com.rentedex.ctp.common.metadata.event;

import com.rentedex.ctp.common.po.metadata.CtpMetadataColumn;
import com.rentedex.ctp.event.Event;

/**
 * 删除元数据列信息事件
 */
public class MetadataColumnDisableEvent extends Event{
	
	private static final long serialVersionUID = 6305690995207240059L;

	private CtpMetadataColumn ctpMetadataColumn;
	
	/**
	 * Stored by reference with no copy, so later changes to the caller's array show through the
	 * event.
	 */
	private String[] disabledLabels;

	/*1. disabledLabels为空，为复制操作
	 * 2.disabledLabels有值，为删除操作
	 * 3.disabledLabels有值，操作列名为账号字段，为删除操作
	 * */
	public String[] getDisabledLabels() {
		return disabledLabels;
	}

	public void setDisabledLabels(String[] disabledLabels) {
		this.disabledLabels = disabledLabels;
	}

	/**
	 * Null unless setOrgAccountId is called; the existing note ties it to the organisation entry
	 * point.
	 */
	private Long orgAccountId;
	
	/*政务兼容*/
	private Long tableId;

	public CtpMetadataColumn getCtpMetadataColumn() {
		return ctpMetadataColumn;
	}

	public void setCtpMetadataColumn(CtpMetadataColumn ctpMetadataColumn) {
		this.ctpMetadataColumn = ctpMetadataColumn;
	}

	/*组织架构入口：单位id*/
	public Long getOrgAccountId() {
		return orgAccountId;
	}

	public void setOrgAccountId(Long orgAccountId) {
		this.orgAccountId = orgAccountId;
	}

	/**政务兼容
	 * 获取 @TABLE_ID*/
	public Long getTableId() {
		return tableId;
	}

	public void setTableId(Long tableId) {
		this.tableId = tableId;
	}

	/**
	 * The source is handed to Event unchanged; all payload fields start null.
	 */
	public MetadataColumnDisableEvent(Object source) {
		super(source);
	}

	
}
