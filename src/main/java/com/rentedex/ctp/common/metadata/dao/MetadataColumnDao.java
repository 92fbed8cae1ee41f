package com.rentedex.ctp.common.metadata.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.metadata.CtpMetadataColumn;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Persistence for extension-field columns. Deletion here is soft: rows keep existing with isDelete
 * set to 1.
 */
public interface MetadataColumnDao {

    public CtpMetadataColumn getById(Long id) throws BusinessException;

    /**
     * 获取当前表字段的排序次冲
     *
     * @param tableId
     * @return maxSort
     * @throws BusinessException
     */
    public Integer getMaxColumnSort(Long tableId) throws BusinessException;

    /**
     * 按表ID查询扩展字段列表
     *
     * @param tableId
     * @return List<CtpMetadataColumn>
     * @throws BusinessException
     */
    public List<CtpMetadataColumn> findCtpMetadataColumnListByTableId(Long tableId) throws BusinessException;

    /**
     * 按表ID查询扩展字段列表
     *
     * @param fi
     * @param tableId
     * @return
     * @throws BusinessException
     */
    public List<CtpMetadataColumn> findCtpMetadataColumnListByTableId(FlipInfo fi, Long tableId) throws BusinessException;

    /**
     * 查询扩展字段列表
     *
     * @param fi
     * @param sqlParams
     * @return
     * @throws BusinessException
     */
    public List<CtpMetadataColumn> findCtpMetadataColumnList(FlipInfo fi, Map<String, Object> sqlParams) throws BusinessException;

    /**
     * 创建扩展字段
     *
     * @param ctpMetadataColumn
     * @return id
     * @throws BusinessException
     */
    public Long createCtpMetadataColumn(CtpMetadataColumn ctpMetadataColumn) throws BusinessException;

    /**
     * 更新扩展字段
     *
     * @param ctpMetadataColumn
     * @throws BusinessException
     */
    public void updateCtpMetadataColumn(CtpMetadataColumn ctpMetadataColumn) throws BusinessException;

    /**
     * Shifts every non-deleted column of tableId whose sort is at least the given sort up by one,
     * freeing that slot. For example, inserting at 3 turns sorts 3, 4, 5 into 4, 5, 6. A null sort
     * changes nothing.
     */
    public void updateMetadataColumnSort(Integer sort, Long tableId) throws BusinessException;

    /**
     * 删除扩展字段
     */
    public void deleteColumn(List<Long> idList) throws BusinessException;

    /**
     * 获取该表的所有字段
     */
    public Collection<CtpMetadataColumn> getColumns(Long tableId) throws BusinessException;

    /**
     * 查询全部扩展字段数据
     *
     * @return
     */
    public List<CtpMetadataColumn> findAll();
}
