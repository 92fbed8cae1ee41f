/*
 * Persistent record of a business table that can take extra columns: its name, its application
 * category and its creation time. Columns refer to it through CtpMetadataColumn.tableId, and its
 * id is set directly rather than generated.
 */
package com.rentedex.ctp.common.po.metadata;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 元数据表：可扩展字段的业务表，id取MetadataConstants.TABLE_ID的value()，applicationCategory为其应用类型
 */
@Entity
@Table(name = "ctp_metadata_table")
public class CtpMetadataTable extends BasePO {

    private static final long serialVersionUID = 4420198760321675431L;

    @Column(name = "table_name")
    private String tableName;

    /**
     * Stored as an integer key that may be null; nothing here checks it.
     */
    @Column(name = "application_category")
    private Integer applicationCategory;

    /**
     * Only a creation time is kept here, whereas categories and columns also record an update
     * time.
     */
    @Column(name = "create_time")
    private Date createTime;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Integer getApplicationCategory() {
        return applicationCategory;
    }

    public void setApplicationCategory(Integer applicationCategory) {
        this.applicationCategory = applicationCategory;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
