/*
 * Keeps one shared, static map from table name to Table and looks up tables and their columns by
 * name or alias. The package-private init sets the map. Every lookup returns null while the map is
 * unset or the table is missing.
 */
package com.rentedex.ctp.common.metadata;

import com.rentedex.ctp.util.json.JSONUtil;

import java.util.Map;

public class MetadataOldUtil {
    
    private static Map<String, Table> metadata;

    /**
     * Plain assignment that replaces the map for every caller; later lookups see only the map
     * passed last.
     */
    static void init(Map<String, Table> meta) {
        metadata = meta;
    }

    public static Table getTable(String name) {

        if (metadata != null) {
            return metadata.get(name);
        }

        return null;
    }

    public static Column getColumn(String tableName, String columnName) {

        Table table = getTable(tableName);

        if (table == null) {
            return null;
        }

        return table.getColumn(columnName);
    }

    public static Column getColumnByAlias(String tableName, String columnAlias) {

        Table table = getTable(tableName);

        if (table == null) {
            return null;
        }

        return table.getColumnByAlias(columnAlias);
    }

    public static String toJSON() {
        return JSONUtil.toJSONString(metadata);
    }
}
