/*
 * Plain serializable bean for a metadata category, with a getter and setter for each property and
 * no logic of its own. The fixed serialVersionUID keeps existing serialized forms readable as long
 * as changes stay compatible, such as adding fields.
 */
package com.rentedex.ctp.common.metadata.bo;

import java.io.Serializable;
import java.util.Date;

/**
 * 元数据分类的业务对象，页面的domain_metadata_category按属性名转成本对象
 */
public class MetadataCategoryBO implements Serializable {

    private static final long serialVersionUID = 3158027796101436871L;

    private Long id;

    private String name;

    private Integer moduleType;

    private Date createTime;

    private Date updateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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
