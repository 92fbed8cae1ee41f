/*
 * Copies metadata category and column records field by field between the persistent entities and
 * their business objects, in both directions. Each single-object method returns null for null
 * input and a new object otherwise. The list methods call the single-object method once per
 * element, so a null list gives an empty list and a null element stays null in the result. Only
 * the category conversion into the entity changes a value: it fills in a missing module type. No
 * state is shared, so the methods can be called in any order.
 */
package com.rentedex.ctp.common.metadata.util;

import com.rentedex.ctp.common.metadata.bo.MetadataCategoryBO;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.po.metadata.CtpMetadataCategory;
import com.rentedex.ctp.common.po.metadata.CtpMetadataColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * 元数据PO与BO之间的转换；null转成null，null列表转成空列表
 */
public class ConvertMetadataUtil {

    public static MetadataCategoryBO convertToMetadataCategoryBO(CtpMetadataCategory po) {
        if (po == null) {
            return null;
        }
        MetadataCategoryBO bo = new MetadataCategoryBO();
        bo.setId(po.getId());
        bo.setName(po.getName());
        bo.setModuleType(po.getModuleType());
        bo.setCreateTime(po.getCreateTime());
        bo.setUpdateTime(po.getUpdateTime());
        return bo;
    }

    /**
     * The result is always a new ArrayList of the same size as the input, e.g. [category, null]
     * gives [bo, null], and the caller may modify it freely.
     */
    public static List<MetadataCategoryBO> convertToMetadataCategoryBOList(List<CtpMetadataCategory> poList) {
        List<MetadataCategoryBO> result = new ArrayList<MetadataCategoryBO>();
        if (poList != null) {
            for (CtpMetadataCategory po : poList) {
                result.add(convertToMetadataCategoryBO(po));
            }
        }
        return result;
    }

    /**
     * 没有moduleType的分类记为0（与按模块查询时缺省的0相同），缓存按模块比较时不会遇到null
     */
    public static CtpMetadataCategory convertToCtpMetadataCategory(MetadataCategoryBO bo) {
        if (bo == null) {
            return null;
        }
        CtpMetadataCategory po = new CtpMetadataCategory();
        po.setId(bo.getId());
        po.setName(bo.getName());
        // Example: a business object with moduleType null becomes an entity with moduleType 0,
        // while any non-null value is copied unchanged. The reverse conversion adds no such
        // default, so an entity loaded with null keeps null in its business object until it is
        // converted back.
        po.setModuleType(bo.getModuleType() == null ? Integer.valueOf(0) : bo.getModuleType());
        po.setCreateTime(bo.getCreateTime());
        po.setUpdateTime(bo.getUpdateTime());
        return po;
    }

    /**
     * The isEnable and isDelete flags are copied as raw Integers, so a soft-deleted column
     * converts like any other; this method does no filtering.
     */
    public static MetadataColumnBO convertToMetadataColumnBO(CtpMetadataColumn po) {
        if (po == null) {
            return null;
        }
        MetadataColumnBO bo = new MetadataColumnBO();
        bo.setId(po.getId());
        bo.setTableId(po.getTableId());
        bo.setCategoryId(po.getCategoryId());
        bo.setName(po.getName());
        bo.setAlias(po.getAlias());
        bo.setLabel(po.getLabel());
        bo.setType(po.getType());
        bo.setSort(po.getSort());
        bo.setIsEnable(po.getIsEnable());
        bo.setIsDelete(po.getIsDelete());
        bo.setCreateTime(po.getCreateTime());
        bo.setUpdateTime(po.getUpdateTime());
        return bo;
    }

    /**
     * Same rules as the category list: the result is always a new list, and null elements are kept
     * as nulls.
     */
    public static List<MetadataColumnBO> convertToMetadataColumnBOList(List<CtpMetadataColumn> poList) {
        List<MetadataColumnBO> result = new ArrayList<MetadataColumnBO>();
        if (poList != null) {
            for (CtpMetadataColumn po : poList) {
                result.add(convertToMetadataColumnBO(po));
            }
        }
        return result;
    }

    /**
     * All twelve fields are copied with no defaults, so a null type, sort or flag stays null in
     * the entity.
     */
    public static CtpMetadataColumn convertToCtpMetadataColumn(MetadataColumnBO bo) {
        if (bo == null) {
            return null;
        }
        CtpMetadataColumn po = new CtpMetadataColumn();
        po.setId(bo.getId());
        po.setTableId(bo.getTableId());
        po.setCategoryId(bo.getCategoryId());
        po.setName(bo.getName());
        po.setAlias(bo.getAlias());
        po.setLabel(bo.getLabel());
        po.setType(bo.getType());
        po.setSort(bo.getSort());
        po.setIsEnable(bo.getIsEnable());
        po.setIsDelete(bo.getIsDelete());
        po.setCreateTime(bo.getCreateTime());
        po.setUpdateTime(bo.getUpdateTime());
        return po;
    }
}
