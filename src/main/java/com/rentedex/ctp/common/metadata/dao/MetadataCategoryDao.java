/*
 * Declares the data access that extension-field category management relies on. It covers single
 * lookups, a paged list filtered by a parameter map, single writes, deletion of several ids at
 * once, and reading every stored category.
 */
package com.rentedex.ctp.common.metadata.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.metadata.CtpMetadataCategory;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface MetadataCategoryDao {


    /**
     * Returns the category with this id.
     */
    public CtpMetadataCategory getById(Long id) throws BusinessException;

    /**
     * 查询分类列表
     */
    public List<CtpMetadataCategory> getCategoryList(FlipInfo fi, Map<String, Object> sqlParams) throws BusinessException;

    public Long createCtpMetadataCategory(CtpMetadataCategory ctpMetadataCategory) throws BusinessException;

    public void updateCtpMetadataCategory(CtpMetadataCategory ctpMetadataCategory) throws BusinessException;

    /**
     * Removes every category whose id is in the list.
     */
    public void deleteCategory(List<Long> idList) throws BusinessException;

    /**
     * 查询全部分类数据
     */
    public List<CtpMetadataCategory> findAll();
}
