/*
 * Declares searches over Hibernate: criteria queries with a matching count, HQL with equality,
 * like or named parameters, native SQL mapped to classes, and a binding helper for an existing
 * Query.
 */
package com.rentedex.v3x.common.search.manager;

import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.criterion.DetachedCriteria;

/**
 * 综合查询：分页窗口取自当前线程的Pagination
 */
public interface SearchManager {

	public List searchByCriteria(DetachedCriteria detachedCriteria);

	public int getCountByCriteria(DetachedCriteria detachedCriteria);

	public List searchEqual(String hql, String value);

	public List searchLike(String hql, String value);

	public List searchByHql(String hqlStr, Map<String, Object> parameterMap);

	public Query setQueryValue(Query query, Map<String, Object> map);

	@Deprecated
	public List searchByHql(String hqlStr, String type, Map map);

	public List searchBySql(String sql, Class clazz);

	public List searchBySql(String sql, Class clazz, String name0, Class claxx, String name1);

	/**
	 * @param isPaginate 是否分页（分页时总数存入Pagination）
	 */
	public List searchByHql(String hqlStr, Map<String, Object> parameterMap, boolean isPaginate);

	/**
	 * Unlike the other HQL searches, the row window arrives as firstResult and maxResults, with a
	 * named-parameter map plus the indexParameter varargs.
	 */
	public List searchByHql(String hqlStr, int firstResult, int maxResults, Map<String, Object> namedParameterMap, Object... indexParameter);
}
