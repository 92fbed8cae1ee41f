/*
 * Mutable bean for one metadata column as the pages and the manager exchange it: id, table and
 * category links, name, alias, display label, type code, sort position, enable and delete flags,
 * and timestamps. MetadataColumnManagerImpl binds request maps to it through ParamUtil.mapToBean
 * before converting it to the persistent column, and converts query results back to it. All
 * numeric fields are wrappers, so a key absent from the map stays null, and the manager's update
 * treats null as not given.
 */
package com.rentedex.ctp.common.metadata.bo;

import java.io.Serializable;
import java.util.Date;

/**
 * 元数据列（扩展字段）的业务对象，页面的domain_metadata_column按属性名转成本对象
 */
public class MetadataColumnBO implements Serializable {

    private static final long serialVersionUID = -4410337271542309165L;

    private Long id;

    private Long tableId;

    private Long categoryId;

    private String name;

    private String alias;

    private String label;

    /**
     * The manager checks this code against ColumnTypeEnum; an unknown code makes create and update
     * return false.
     */
    private Integer type;

    private Integer sort;

    /**
     * Create sets 1 when the request leaves this null.
     */
    private Integer isEnable;

    /**
     * The manager treats only 1 as deleted; null or any other value counts as live.
     */
    private Integer isDelete;

    private Date createTime;

    private Date updateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Integer getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(Integer isEnable) {
        this.isEnable = isEnable;
    }

    public Integer getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Integer isDelete) {
        this.isDelete = isDelete;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
