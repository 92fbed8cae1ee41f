/*
 * Holds one metadata table and its columns, keyed by column name in insertion order. addColumn is
 * package-private and is used by MetadataInitializer while building. Name lookups are map reads,
 * while alias lookups scan the columns in insertion order and return the first match.
 */
package com.rentedex.ctp.common.metadata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 运行时的元数据表：一个元数据表及其未删除的列（按排序），列以列名为键；序列化为serverMetadata中的一项
 */
public class Table {

    private Long id;

    private String name;

    private Integer applicationCategory;

    private final Map<String, Column> columns = new LinkedHashMap<String, Column>();

    public Table(Long id, String name, Integer applicationCategory) {
        this.id = id;
        this.name = name;
        this.applicationCategory = applicationCategory;
    }

    void addColumn(Column column) {
        // A column whose name is already present replaces the old one but keeps the old position.
        columns.put(column.getName(), column);
    }

    public Column getColumn(String name) {
        return columns.get(name);
    }

    /**
     * 按别名查找列，没有时为null
     */
    public Column getColumnByAlias(String alias) {
        // A null alias returns null at once, so columns without an alias are never matched.
        if (alias != null) {
            for (Column column : columns.values()) {
                if (alias.equals(column.getAlias())) {
                    return column;
                }
            }
        }
        return null;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getApplicationCategory() {
        return applicationCategory;
    }

    public Map<String, Column> getColumns() {
        // Returns the live map, so a caller can change this table's columns through it.
        return columns;
    }
}
