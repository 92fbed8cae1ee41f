/*
 * Persistent metadata category with a name, a module type and two timestamps; the id comes from
 * BasePO. ConvertMetadataUtil copies every field to and from the business object.
 */
package com.rentedex.ctp.common.po.metadata;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 元数据分类（扩展字段的类型目录），moduleType为应用类型，如MetadataConstants.APPLICATIONCATEGORY_ADDRESSBOOK
 */
@Entity
@Table(name = "ctp_metadata_category")
public class CtpMetadataCategory extends BasePO {

    private static final long serialVersionUID = -2306435920483187514L;

    @Column(name = "category_name")
    private String name;

    /**
     * An entity loaded from the database may still hold null here, because only the conversion
     * from the business object fills in 0.
     */
    @Column(name = "module_type")
    private Integer moduleType;

    /**
     * Nothing in this class sets the timestamps, so they stay null unless a caller assigns them.
     */
    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getModuleType() {
        return moduleType;
    }

    public void setModuleType(Integer moduleType) {
        this.moduleType = moduleType;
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
