/*
 * Implements persistence for extension-field columns on Hibernate. Id lookup, findBy and getAll go
 * through the superclass; the other queries and writes go through DBAgent with HQL built under the
 * alias cmc. The shared condition builder adds isDelete <> 1 whenever any filter is present, so
 * filtered reads skip soft-deleted rows. Deletion only sets isDelete to 1 and isEnable to 0. Sort
 * positions are managed by reading the current maximum and by shifting later columns up by one to
 * make room.
 */
package com.rentedex.ctp.common.metadata.dao;

import com.rentedex.ctp.common.dao.AbstractHibernateDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.util.HqlBuildUtil;
import com.rentedex.ctp.common.po.metadata.CtpMetadataColumn;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class MetadataColumnDaoImpl extends AbstractHibernateDao<CtpMetadataColumn> implements MetadataColumnDao {

    // hql alias
    public static final String CTP_METADATA_COLUMN_ALIAS = "cmc";

    @Override
    public CtpMetadataColumn getById(Long id) throws BusinessException {
        return super.get(id);
    }

    @Override
    public Integer getMaxColumnSort(Long tableId) throws BusinessException {
        Integer sort = 0;
        List<Integer> sortList;
        Map<String, Object> sqlParams = new HashMap<String, Object>();
        // Without a tableId the map stays empty, so the builder adds no conditions, not even
        // isDelete, and the maximum spans every column of every table.
        if (tableId != null) {
            sqlParams.put("tableId", tableId);
        }
        StringBuilder hqlStr = new StringBuilder();
        // Asks HqlBuildUtil for a query applying max to the sort property instead of selecting
        // whole entities.
        hqlStr.append(HqlBuildUtil.getTableQueryHql(CtpMetadataColumn.class.getName(), "sort", CTP_METADATA_COLUMN_ALIAS,
                                                    "max"));
        // With a tableId this adds tableId and isDelete conditions, so deleted columns do not
        // count. For example, with sorts 1, 2 and 5 where 5 is deleted, the result is 2.
        buildQueryCtpMetadataColumnConditionHql(hqlStr, sqlParams);
        sortList = DBAgent.find(hqlStr.toString(), sqlParams);
        // The aggregate query yields one row, whose single value is the maximum, or null when the
        // table has no columns; then the default 0 stands.
        if (CollectionUtils.isNotEmpty(sortList) && sortList.get(0) != null) {
            sort = sortList.get(0);
        }
        return sort;
    }

    @Override
    public List<CtpMetadataColumn> findCtpMetadataColumnListByTableId(Long tableId) throws BusinessException {
        // A null FlipInfo means the query runs without paging.
        return this.findCtpMetadataColumnListByTableId(null, tableId);
    }

    @Override
    public List<CtpMetadataColumn> findCtpMetadataColumnListByTableId(FlipInfo fi, Long tableId) throws BusinessException {

        Map<String, Object> sqlParams = new HashMap<String, Object>();
        // A null tableId leaves the map empty, so no conditions are added and every column is
        // returned, deleted ones included.
        if (tableId != null) {
            sqlParams.put("tableId", tableId);
        }
        return findCtpMetadataColumnList(fi, sqlParams);
    }

    @Override
    public List<CtpMetadataColumn> findCtpMetadataColumnList(FlipInfo fi, Map<String, Object> sqlParams) throws BusinessException {

        StringBuilder hqlStr = new StringBuilder();
        hqlStr.append(getQueryCtpMetadataColumnHql());
        boolean labelSearch=false;
        String searchValue="";
        // label becomes a like condition in HQL, so paging and the total count only see matching
        // rows; an empty label is removed from the caller's map and matches everything.
        if(sqlParams.containsKey("label")){
        	labelSearch=true;
        	searchValue = sqlParams.get("label").toString();
        	sqlParams.remove("label");
        	if(!"".equals(searchValue)){
        		// For example, a label "age" is bound as "%age%".
        		sqlParams.put("label", "%" + searchValue + "%");
        	}
        }
        buildQueryCtpMetadataColumnConditionHql(hqlStr, sqlParams);
        // Sorted by position, with ties broken by creation time, both ascending.
        hqlStr.append(" order by ").append(CTP_METADATA_COLUMN_ALIAS).append(".sort asc,");
        hqlStr.append(CTP_METADATA_COLUMN_ALIAS).append(".createTime asc");
        List<CtpMetadataColumn> ctpMetadataColumnList = DBAgent.find(hqlStr.toString(), sqlParams,fi);
        // The rows are then matched again in memory by plain substring, as % and _ in the label
        // are wildcards to like. fi must be non-null here because the filtered list is stored in
        // it. An empty label returns everything.
        if(labelSearch && !"".equals(searchValue)){
        	List<CtpMetadataColumn> result = new ArrayList<CtpMetadataColumn>();
        	for(CtpMetadataColumn c : ctpMetadataColumnList){
        		String labelName = c.getLabel();
        		// indexOf is case-sensitive and literal. A search for "a_b" keeps "a_b1" but drops
        		// "axb", which the like condition had matched because _ stands for any one
        		// character.
        		if(labelName.indexOf(searchValue)>=0){
        			result.add(c);
        		}
        	}
        	fi.setData(result);
        	return result;
        }else{
        	return ctpMetadataColumnList;
        }
    }

    @Override
    public Long createCtpMetadataColumn(CtpMetadataColumn ctpMetadataColumn) throws BusinessException {
        // A null argument saves nothing and returns -1; otherwise the id returned by DBAgent.save
        // is returned.
        Long id = -1L;
        if (ctpMetadataColumn != null) {
            id = (Long)DBAgent.save(ctpMetadataColumn);
        }
        return id;
    }

    @Override
    public void updateCtpMetadataColumn(CtpMetadataColumn ctpMetadataColumn) throws BusinessException {
        if (ctpMetadataColumn != null) {
            DBAgent.update(ctpMetadataColumn);
        }
    }

    @Override
    public void updateMetadataColumnSort(Integer sort, Long tableId) throws BusinessException {
        StringBuilder hqlSbr = new StringBuilder();
        Map<String, Object> sqlParams = new HashMap<String, Object>();
        // Makes room to insert at position sort. Every column of the table not flagged deleted, at
        // that position or later, moves one place down; sorts 3, 4 and 5 with sort 4 become 3, 5
        // and 6. A null sort does nothing.
        if (sort != null) {
            hqlSbr.append("UPDATE ").append(CtpMetadataColumn.class.getCanonicalName());
            hqlSbr.append(" SET sort = sort+1 ");
            hqlSbr.append(" WHERE sort >= :sort and isDelete <> 1 and tableId = :tableId");
            sqlParams.put("sort", sort);
            sqlParams.put("tableId", tableId);
            DBAgent.bulkUpdate(hqlSbr.toString(), sqlParams);
        }
    }

    @Override
    public void deleteColumn(List<Long> idList) throws BusinessException {
        StringBuilder hqlSbr = new StringBuilder();
        Map<String, Object> sqlParams = new HashMap<String, Object>();
        // Soft delete: rows stay but are flagged deleted and disabled, so they drop out of the
        // filtered queries. A null or empty list runs no statement.
        if (CollectionUtils.isNotEmpty(idList)) {
            hqlSbr.append("UPDATE ").append(CtpMetadataColumn.class.getCanonicalName());
            hqlSbr.append(" SET isDelete = 1,isEnable = 0");
            hqlSbr.append(" WHERE id in (:idList)");
            sqlParams.put("idList", idList);
            DBAgent.bulkUpdate(hqlSbr.toString(), sqlParams);
        }
    }

    @Override
    public Collection<CtpMetadataColumn> getColumns(Long tableId) throws BusinessException {
        // Goes through the superclass by the tableId property and not through the condition
        // builder, so the isDelete condition added there does not apply here.
        return super.findBy("tableId", tableId);
    }

    /**
     * Build the hql for query the CtpMetadataColumn List
     *
     * @param hqlStr
     * @param sqlParams
     */
    private void buildQueryCtpMetadataColumnConditionHql(StringBuilder hqlStr, Map<String, Object> sqlParams) {
        // Nothing is added for a null or empty map, so an unfiltered query also returns
        // soft-deleted rows.
        if (hqlStr != null && hqlStr.length() != 0 && MapUtils.isNotEmpty(sqlParams)) {
            boolean isWhere;
            // Put into the caller's map before the loop starts, so it becomes a condition and is
            // also bound as the parameter. Adding a key to a HashMap while iterating its keys
            // would throw ConcurrentModificationException.
            sqlParams.put("isDelete", 1);
            
            for (String key : sqlParams.keySet()) {
                isWhere = hqlStr.toString().indexOf("where") < 0;
                String operatorStr = "=";
                // isDelete is compared with <>, label with like (its value already wrapped in %),
                // and every other key with =.
                if ("isDelete".equals(key)) {
                    operatorStr = "<>";
                }
                
                if("label".equals(key)){
                	operatorStr="like";
                }
                hqlStr.append(HqlBuildUtil.buildConditionHql(isWhere, CTP_METADATA_COLUMN_ALIAS, operatorStr, key));
            }
        }
    }


    /**
     * Base select of whole CtpMetadataColumn entities under the alias cmc, with no conditions yet.
     */
    private String getQueryCtpMetadataColumnHql() {
        StringBuilder hqlStr = new StringBuilder();
        hqlStr.append(HqlBuildUtil.getTableQueryHql(CtpMetadataColumn.class.getName(), null, CTP_METADATA_COLUMN_ALIAS,
                                                    null));
        return hqlStr.toString();
    }

    @Override
    public List<CtpMetadataColumn> findAll() {
        return super.getAll();
    }
}
