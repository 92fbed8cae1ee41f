/*
 * Gives static HQL access through one HibernateTemplate shared by all callers; Spring must call
 * setSessionFactory on an instance before any static method runs, or template is still null. find
 * can page: it runs a count query built from the HQL, then the page query, and fills the FlipInfo.
 */
package com.rentedex.ctp.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * 静态的Hibernate访问入口；会话工厂由Spring配置注入
 */
public class DBAgent {
	private static HibernateTemplate template;

	public void setSessionFactory(SessionFactory sessionFactory) {
		// The instance setter writes the static field, so the last configured session factory
		// wins.
		template = new HibernateTemplate(sessionFactory);
	}

	public static <T> List<T> find(String hql) {
		return find(hql, null, null);
	}

	public static <T> List<T> find(String hql, Map<String, Object> params) {
		return find(hql, params, null);
	}

	/**
	 * fi不为空时按其页码分页，并把总数与当前页数据放入fi
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> find(final String hql, final Map<String, Object> params, final FlipInfo fi) {
		return template.execute(session -> {
			Query query = session.createQuery(hql);
			setNamedParameters(query, params);
			if (fi == null) {
				return query.list();
			}
			String lower = hql.toLowerCase();
			int from = lower.indexOf("from");
			int order = lower.lastIndexOf("order by");
			// The count query takes the text from the first "from" to the last "order by",
			// searched case-insensitively; "select u from User u where u.a=:a order by u.id"
			// becomes "select count(*) from User u where u.a=:a ".
			Query count = session.createQuery("select count(*) " + hql.substring(from, order > from ? order : hql.length()));
			// Bound again because the count query is a separate Query object.
			setNamedParameters(count, params);
			fi.setTotal(((Number) count.uniqueResult()).intValue());
			query.setFirstResult(fi.getStartAt());
			query.setMaxResults(fi.getSize());
			List<T> data = query.list();
			fi.setData(data);
			return data;
		});
	}

	public static Serializable save(Object entity) {
		return template.save(entity);
	}

	public static void update(Object entity) {
		template.update(entity);
	}

	public static <T> T get(Class<T> entityClass, Serializable id) {
		return template.get(entityClass, id);
	}

	public static int bulkUpdate(String hql) {
		return bulkUpdate(hql, null);
	}

	public static int bulkUpdate(final String hql, final Map<String, Object> params) {
		return template.execute(session -> {
			Query query = session.createQuery(hql);
			setNamedParameters(query, params);
			return query.executeUpdate();
		});
	}

	/**
	 * 只绑定语句中出现的命名参数；集合与数组按列表绑定
	 */
	public static void setNamedParameters(Query query, Map<String, Object> params) {
		if (params == null) {
			return;
		}
		// Loops over the names the query declares, so extra map entries are ignored and a missing
		// one is passed as null.
		for (String name : query.getNamedParameters()) {
			Object value = params.get(name);
			if (value instanceof Collection) {
				query.setParameterList(name, (Collection<?>) value);
			} else if (value instanceof Object[]) {
				query.setParameterList(name, (Object[]) value);
			} else {
				query.setParameter(name, value);
			}
		}
	}
}
