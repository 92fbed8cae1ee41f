/*
 * Declares two operations, search and match, each taking a table name, a column name and a value;
 * neither returns a result.
 */
package com.rentedex.ctp.common.metadata.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;

public interface MetadataDao {

    public void search(String tableName, String columnName, String value) throws BusinessException;

    public void match(String tableName, String columnName, String value) throws BusinessException;
}
