/*
 * Reads CtpMetadataTable rows through DBAgent, either by id or as lists. The list queries start
 * from one base HQL select under the alias cmt and add an equality condition for each entry of a
 * parameter map. They then sort by createTime ascending. The name and category finders build that
 * map, leaving out an empty name or a null category, and hand it to the map-based finder. That
 * finder passes the same map to DBAgent.find as the query's parameters.
 */
package com.rentedex.ctp.common.metadata.dao;

import com.rentedex.ctp.common.dao.AbstractHibernateDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.util.HqlBuildUtil;
import com.rentedex.ctp.common.po.metadata.CtpMetadataTable;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 
 * <p>
 * Title: 元数据表dao实现类
 * </p>
 * 
 */
public class MetadataTableDaoImpl extends AbstractHibernateDao<CtpMetadataTable> implements MetadataTableDao {
	/**
	 * Used both in the base select and in each condition built here, so the two parts of the query
	 * share this alias.
	 */
	public static final String CTP_METADATA_TABLE_ALIAS = "cmt";

	@Override
	public CtpMetadataTable getCtpMetadataTableById(Long id) throws BusinessException {
		// Looks up by primary key through DBAgent, using the entity class held by the
		// AbstractHibernateDao superclass.
		return DBAgent.get(this.entityClass, id);
	}

	@Override
	public CtpMetadataTable findCtpMetadataTableByTableName(String tableName) throws BusinessException {
		CtpMetadataTable ctpMetadataTable = null;

		List<CtpMetadataTable> ctpMetadataTableList = this.findCtpMetadataTableList(tableName, null);
		if (CollectionUtils.isNotEmpty(ctpMetadataTableList)) {
			// When several rows share the name, the one with the earliest createTime is returned
			// because the list is sorted ascending; no rows gives null.
			ctpMetadataTable = ctpMetadataTableList.get(0);
		}

		return ctpMetadataTable;
	}

	@Override
	public List<CtpMetadataTable> findCtpMetadataTableListByApplicationCategory(Integer applicationCategory) throws BusinessException {
		return this.findCtpMetadataTableList(null, applicationCategory);
	}

	@Override
	public List<CtpMetadataTable> findCtpMetadataTableList(String tableName, Integer applicationCategory) throws BusinessException {
		// With an empty name and a null category the map stays empty, so no condition is added and
		// every row comes back.
		Map<String, Object> sqlParams = new HashMap<String, Object>();
		if (StringUtils.isNotEmpty(tableName)) {
			sqlParams.put("tableName", tableName);
		}

		if (applicationCategory != null) {
			sqlParams.put("applicationCategory", applicationCategory);
		}

		return this.findCtpMetadataTableList(sqlParams);
	}

	@Override
	public List<CtpMetadataTable> findCtpMetadataTableList(Map<String, Object> sqlParams) throws BusinessException {
		StringBuilder hqlStr = new StringBuilder();

		hqlStr.append(getQueryCtpMetadataTableHql());
		buildQueryCtpMetadataTableConditionHql(hqlStr, sqlParams);

		hqlStr.append(" order by createTime asc");
		List<CtpMetadataTable> ctpMetadataTableList = DBAgent.find(hqlStr.toString(), sqlParams);
		return ctpMetadataTableList;
	}

	@Override
	public List<CtpMetadataTable> findAllCtpMetadataTableList() throws BusinessException {
		StringBuilder hqlStr = new StringBuilder();
		hqlStr.append(getQueryCtpMetadataTableHql());

		hqlStr.append(" order by createTime asc");
		List<CtpMetadataTable> ctpMetadataTableList = DBAgent.find(hqlStr.toString());

		return ctpMetadataTableList;
	}

	/**
	 * 构建查询条件
	 * 
	 * @param hqlStr
	 * @param sqlParams
	 */
	private void buildQueryCtpMetadataTableConditionHql(StringBuilder hqlStr, Map<String, Object> sqlParams) {
		if (hqlStr != null && hqlStr.length() != 0 && sqlParams != null && !sqlParams.isEmpty()) {
			for (String key : sqlParams.keySet()) {
				// Recomputed on each pass from the text built so far, so the helper learns whether
				// a where clause has already been written. Keys come from a HashMap, so the order
				// of the conditions is not fixed.
				boolean isWhere = hqlStr.toString().indexOf("where") < 0;

				// The key names the condition, and DBAgent.find binds the same map entry as its
				// value; for example, tableName yields a condition on the cmt alias that is filled
				// from the tableName entry.
				hqlStr.append(HqlBuildUtil.buildConditionHql(isWhere, CTP_METADATA_TABLE_ALIAS, "=", key));
			}

		}
	}

	private String getQueryCtpMetadataTableHql() {
		return HqlBuildUtil.getTableQueryHql(CtpMetadataTable.class.getName(), null, CTP_METADATA_TABLE_ALIAS, null);
	}

	private String getQueryCtpMetadataTableIdHql() {
		String columnName = "id";
		return HqlBuildUtil.getTableQueryHql(CtpMetadataTable.class.getName(), columnName, CTP_METADATA_TABLE_ALIAS, null);
	}
}
