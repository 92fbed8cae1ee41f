/*
 * Persistent metadata column that belongs to a table and a category, with a name, alias, label,
 * type code, sort order, two integer flags and timestamps. ConvertMetadataUtil copies all twelve
 * fields one to one with MetadataColumnBO, so a field added here is lost in conversion unless it
 * is added there as well.
 */
package com.rentedex.ctp.common.po.metadata;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 元数据列（扩展字段）：属于tableId的表，type为ColumnTypeEnum的key；删除为软删除（isDelete=1, isEnable=0）
 */
@Entity
@Table(name = "ctp_metadata_column")
public class CtpMetadataColumn extends BasePO {

    private static final long serialVersionUID = 7830496207417625012L;

    /**
     * Id of a CtpMetadataTable, held as a plain Long rather than a mapped relation, so nothing
     * here checks that the table exists.
     */
    @Column(name = "table_id")
    private Long tableId;

    /**
     * Plain Long id of a CtpMetadataCategory, which is likewise not checked.
     */
    @Column(name = "category_id")
    private Long categoryId;

    /** 列名，在所属表内唯一 */
    @Column(name = "column_name")
    private String name;

    @Column(name = "column_alias")
    private String alias;

    /** 显示名称 */
    @Column(name = "column_label")
    private String label;

    /**
     * Type code held as a raw Integer; nothing here checks that it is a valid key.
     */
    @Column(name = "column_type")
    private Integer type;

    @Column(name = "sort_num")
    private Integer sort;

    /**
     * The flags are Integers, not booleans: a soft-deleted column has isDelete 1 and isEnable 0,
     * and null means the flag was never set.
     */
    @Column(name = "is_enable")
    private Integer isEnable;

    @Column(name = "is_delete")
    private Integer isDelete;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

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
