/*
 * Declares the operations on metadata columns: create and update from a parameter map, each
 * reporting success as a Boolean. Deletion takes a string of ids. Queries cover paging through
 * FlipInfo, listing by table, the highest sort value for a table, and fetching one column as a BO
 * or as JSON.
 */
package com.rentedex.ctp.common.metadata.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title: 元数据列接口类
 * </p>
 * 
 */
public interface MetadataColumnManager {
	Boolean createMetadataColumn(Map<String, Object> params) throws BusinessException;

	Boolean updateCtpMetadataColumn(Map<String, Object> params) throws BusinessException;
	
	void deleteColumn(String idStr) throws BusinessException;

	FlipInfo findCtpMetadataColumnList(FlipInfo fi, Map<String, Object> params) throws BusinessException;
	
	List<MetadataColumnBO> getMetadataColumnList(Long tableId) throws BusinessException;
	
	/**
	 * Takes the table id as a String, whereas getMetadataColumnList takes it as a Long.
	 */
	Integer getMaxColumnSort(String tableId) throws BusinessException;
	
	/**
	 * Takes the column id as a String, whereas getCtpMetadataColumnById takes a Long.
	 */
	String getCtpMetadataColumnToJSON(String columnId) throws BusinessException;
	
	MetadataColumnBO getCtpMetadataColumnById(Long id) throws BusinessException;
}
