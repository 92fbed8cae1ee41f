/*
 * Generic DAO over Spring's HibernateTemplate whose entity class comes from the subclass's type
 * argument. Subclasses must bind T to a concrete type, e.g. extends BaseHibernateDao<Formula>. The
 * template comes from HibernateDaoSupport and needs its session factory set before any call.
 */
package com.rentedex.ctp.common.dao;

import com.rentedex.ctp.util.DBAgent;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.springframework.core.GenericTypeResolver;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * 基于Spring orm.hibernate3的实体DAO，实体类型取自泛型参数
 */
public abstract class AbstractHibernateDao<T> extends HibernateDaoSupport {

	@SuppressWarnings("unchecked")
	protected Class<T> entityClass = (Class<T>) GenericTypeResolver.resolveTypeArgument(getClass(), AbstractHibernateDao.class);

	@SuppressWarnings("unchecked")
	public T get(Serializable id) {
		return (T) getHibernateTemplate().get(entityClass, id);
	}

	public Serializable save(T entity) {
		return getHibernateTemplate().save(entity);
	}

	@SuppressWarnings("unchecked")
	public List<T> findBy(String property, Object value) {
		// property is concatenated into the HQL text, so it must be a mapped property name; value
		// binds to the single positional parameter.
		return (List<T>) getHibernateTemplate().find("from " + entityClass.getName() + " where " + property + " = ?", value);
	}

	public List<T> getAll() {
		return getHibernateTemplate().loadAll(entityClass);
	}

	public List find(String hql, int firstResult, int maxResults, Map<String, Object> namedParameters, Object... indexParameters) {
		// Wraps the varargs in a list; with no index parameters the list is empty and nothing
		// positional is bound.
		return find(hql, firstResult, maxResults, namedParameters, Arrays.asList(indexParameters));
	}

	/**
	 * firstResult、maxResults小于0时不限制
	 */
	public List find(final String hql, final int firstResult, final int maxResults, final Map<String, Object> namedParameters, final List<?> indexParameters) {
		return getHibernateTemplate().execute(session -> {
			Query query = session.createQuery(hql);
			// Positional parameters are bound from index 0 in list order; a null list binds none.
			for (int i = 0; indexParameters != null && i < indexParameters.size(); i++) {
				query.setParameter(i, indexParameters.get(i));
			}
			DBAgent.setNamedParameters(query, namedParameters);
			// Negative bounds leave that limit off, e.g. firstResult -1 with maxResults 10 returns
			// the first 10 rows.
			if (firstResult >= 0) {
				query.setFirstResult(firstResult);
			}
			if (maxResults >= 0) {
				query.setMaxResults(maxResults);
			}
			return query.list();
		});
	}
}
