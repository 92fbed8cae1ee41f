/*
 * Event that carries one CtpMetadataColumn along with the source object passed to Event. The
 * column is not set by the constructor; it stays null until setCtpMetadataColumn is called.
 */
package com.rentedex.ctp.common.metadata.event;

import com.rentedex.ctp.common.po.metadata.CtpMetadataColumn;
import com.rentedex.ctp.event.Event;

/**
 * 元数据列状态变化事件
 */
public class MetadataColumnChangedEvent extends Event{
	
	private static final long serialVersionUID = 6305690995207240019L;

	/**
	 * Null until the setter is called, so listeners receive whatever column was set before
	 * publishing.
	 */
	private CtpMetadataColumn ctpMetadataColumn;
	
	public CtpMetadataColumn getCtpMetadataColumn() {
		return ctpMetadataColumn;
	}

	public void setCtpMetadataColumn(CtpMetadataColumn ctpMetadataColumn) {
		this.ctpMetadataColumn = ctpMetadataColumn;
	}

	public MetadataColumnChangedEvent(Object source) {
		super(source);
	}

	
}
