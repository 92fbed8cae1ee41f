/*
 * Declares read access to stored metadata table definitions. It fetches one definition by id or by
 * table name, and returns lists filtered by application category, by name together with category,
 * or by a parameter map, as well as the full list.
 */
package com.rentedex.ctp.common.metadata.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.metadata.CtpMetadataTable;

import java.util.List;
import java.util.Map;

public interface MetadataTableDao {

    public CtpMetadataTable getCtpMetadataTableById(Long id) throws BusinessException;

    public CtpMetadataTable findCtpMetadataTableByTableName(String tableName) throws BusinessException;

    public List<CtpMetadataTable> findCtpMetadataTableListByApplicationCategory(Integer applicationCategory) throws BusinessException;

    public List<CtpMetadataTable> findCtpMetadataTableList(String tableName, Integer applicationCategory) throws BusinessException;

    public List<CtpMetadataTable> findCtpMetadataTableList(Map<String, Object> sqlParams) throws BusinessException;

    public List<CtpMetadataTable> findAllCtpMetadataTableList() throws BusinessException;
}
