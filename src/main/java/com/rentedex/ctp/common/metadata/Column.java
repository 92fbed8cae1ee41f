/*
 * Immutable snapshot of one metadata column, built by MetadataInitializer from a database row and
 * kept in a Table under its name. All fields are set in the constructor and exposed only through
 * getters, so a rebuild replaces columns rather than editing them.
 */
package com.rentedex.ctp.common.metadata;

/**
 * 运行时的元数据列（扩展字段）：列名、别名、显示名称、类型（ColumnTypeEnum的key）与排序
 */
public class Column {

    private Long id;

    private String name;

    private String alias;

    private String label;

    private Integer type;

    private Integer sort;

    public Column(Long id, String name, String alias, String label, Integer type, Integer sort) {
        this.id = id;
        this.name = name;
        this.alias = alias;
        this.label = label;
        this.type = type;
        this.sort = sort;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getLabel() {
        return label;
    }

    public Integer getType() {
        return type;
    }

    public Integer getSort() {
        return sort;
    }
}
