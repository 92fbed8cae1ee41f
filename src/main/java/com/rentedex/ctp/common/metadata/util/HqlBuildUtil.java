/*
 * Builds HQL text from pieces: one method gives the select/from head and the other returns one
 * comparison for each call. Callers start with the head, pass isWhere true for the first condition
 * and false for the rest, and then bind each value under its property name.
 */
package com.rentedex.ctp.common.metadata.util;

/**
 * 元数据DAO拼HQL的片段；条件的值一律是与属性同名的命名参数
 */
public class HqlBuildUtil {

    /**
     * 查询语句开头：column为空时"from 实体 别名"；否则"select 别名.column from 实体 别名"，
     * 给出aggregate时为"select aggregate(别名.column) from 实体 别名"
     */
    public static String getTableQueryHql(String entityName, String column, String alias, String aggregate) {
        StringBuilder hql = new StringBuilder();
        // An empty column counts as no column, e.g. ("X", null, "c", null) gives "from X c" and
        // ("X", "id", "c", "count") gives "select count(c.id) from X c".
        if (column != null && column.length() > 0) {
            String property = alias + "." + column;
            hql.append("select ");
            if (aggregate != null && aggregate.length() > 0) {
                hql.append(aggregate).append('(').append(property).append(')');
            } else {
                hql.append(property);
            }
            hql.append(' ');
        }
        hql.append("from ").append(entityName).append(' ').append(alias);
        return hql.toString();
    }

    /**
     * 一个条件：isWhere为true时" where 别名.key 操作符 :key"，否则" and 别名.key 操作符 :key"
     */
    public static String buildConditionHql(boolean isWhere, String alias, String operator, String key) {
        StringBuilder hql = new StringBuilder();
        hql.append(isWhere ? " where " : " and ");
        // The key is used both as the property and as the parameter name, so two conditions on the
        // same key in one query share a single parameter.
        hql.append(alias).append('.').append(key).append(' ').append(operator).append(" :").append(key);
        return hql.toString();
    }
}
