/*
 * Implements MetadataDao with empty method bodies, so both search and match return without doing
 * anything.
 */
package com.rentedex.ctp.common.metadata.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;

public class MetadataDaoImpl implements MetadataDao {

    @Override
    public void search(String tableName, String columnName, String value) throws BusinessException {


    }

    @Override
    public void match(String tableName, String columnName, String value) throws BusinessException {


    }
}
