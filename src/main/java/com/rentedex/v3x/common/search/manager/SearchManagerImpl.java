/*
 * Runs Hibernate Criteria, HQL and native SQL searches through the inherited HibernateTemplate,
 * each inside a HibernateCallback so that it gets a session. The paged searches take their row
 * window from Pagination's static first-result and max-results accessors. When a total is wanted,
 * they store it with Pagination.setRowCount before running the page query, building the COUNT(*)
 * text from the part of the query after the first "from". Callers therefore set Pagination up
 * before the call and read the row count after it. Named parameters are bound either from a
 * general map or, for the deprecated search, by a fixed set of names chosen by a type string.
 */
package com.rentedex.v3x.common.search.manager;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.dao.paginate.Pagination;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.springframework.orm.hibernate3.HibernateCallback;

/**
 * 综合查询公共方法类
 */
public class SearchManagerImpl extends BaseHibernateDao implements
        SearchManager {
    private static final Log log = LogFactory.getLog(SearchManagerImpl.class);

    /**
     * Returns one page of the criteria's results, windowed by Pagination's first-result and
     * max-results values; it never sets Pagination's row count.
     */
    @SuppressWarnings({ "unchecked", "unused" })
    public List searchByCriteria(final DetachedCriteria detachedCriteria) {
        HibernateCallback hc = new HibernateCallback() {
            public Object doInHibernate(Session session)
                    throws HibernateException {
                Criteria criteria = detachedCriteria
                        .getExecutableCriteria(session);
                List items = criteria.setFirstResult(Pagination.getFirstResult())
                        .setMaxResults(Pagination.getMaxResults()).list();
                return items;
            }
        };
        List result = (List) getHibernateTemplate().execute(hc);
        return result;
    }

    @SuppressWarnings("unchecked")
    public int getCountByCriteria(final DetachedCriteria detachedCriteria) {
        HibernateCallback hc = new HibernateCallback() {
            public Object doInHibernate(Session session)
                    throws HibernateException, SQLException {
                Criteria criteria = detachedCriteria
                        .getExecutableCriteria(session);
                // The row-count projection makes the query answer a single Number for all rows the
                // criteria matches, e.g. 42 matching rows give 42.
                return criteria.setProjection(Projections.rowCount())
                        .uniqueResult();
            }
        };
        Number count = (Number) getHibernateTemplate().execute(hc);
        return count.intValue();
    }

    /**
     * Binds value to the first positional "?" placeholder in hql and returns all matches without
     * paging.
     */
    public List searchEqual(String hql, String value) {
        List result = getHibernateTemplate().find(hql, value);
        return result;
    }

    /**
     * Same call as searchEqual; any LIKE wildcards such as "%abc%" must already be in value, since
     * none are added here.
     */
    public List searchLike(String hql, String value) {
        List result = getHibernateTemplate().find(hql, value);
        return result;
    }
    @SuppressWarnings("unchecked")
    public List searchByHql(final String hqlStr, final Map<String, Object> parameterMap){
        HibernateCallback hc = new HibernateCallback() {
            public Object doInHibernate(Session session)
                    throws HibernateException, SQLException {
                // A row count is stored only when Pagination asks for one, and it is stored before
                // the page query runs; otherwise only the page is fetched.
                if (Pagination.isNeedCount())
                {
                    int index = hqlStr.toLowerCase().indexOf("from");
                    String countSql = hqlStr.substring(index);
                    countSql = "select COUNT(*) " + countSql;
                    Query countQuery = session.createQuery(hqlStr);
                    setQueryValue(countQuery, parameterMap);
                    List listNum = countQuery.list();
                    int totalCount = 0;
                    try{
                        totalCount = listNum.size();
                    }catch(HibernateException e){
                        log.error(e.getMessage(), e);
                    }

                    Pagination.setRowCount(totalCount);
                }
                // The page query binds the same parameters and takes its window from Pagination.
                Query query = session.createQuery(hqlStr);
                setQueryValue(query, parameterMap);
                query.setFirstResult(Pagination.getFirstResult());
                query.setMaxResults(Pagination.getMaxResults());
                List list = query.list();
                return list;
            }
        };
        List result = (List) getHibernateTemplate().execute(hc);
        return result;
    }

    /**
     * A null map binds nothing. The key "parameterrNameList" is skipped, Collection values are
     * bound as lists for IN (:name) placeholders, and all other values as single values; a null
     * key throws NullPointerException at the equals check. The same query is returned so that
     * calls can chain.
     */
    public Query setQueryValue(Query query, Map<String, Object> map) {
        if (map != null) {
            Set<Map.Entry<String, Object>> entries = map.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                if (entry.getKey().equals("parameterrNameList")) {
                    continue;
                } else if (entry.getValue() instanceof Collection) {
                    query.setParameterList(entry.getKey(), (Collection<?>)entry.getValue());
                } else {
                    query.setParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        return query;
    }

    @SuppressWarnings("unchecked")
    @Deprecated
    public List searchByHql(final String hqlStr, final String type, final Map map) {
        HibernateCallback hc = new HibernateCallback() {
            public Object doInHibernate(Session session)
                    throws HibernateException, SQLException {
                if (Pagination.isNeedCount())
                {
                    // The search ignores case; the first "from" must be the clause itself.
                    // Otherwise substring cuts in the wrong place or throws when the index is -1.
                    // ORDER BY does not change the count and is cut off.
                    int index = hqlStr.toLowerCase().indexOf("from");
                    // For "select a from A a order by a.id", "from" is at 9 and "order by" at 18,
                    // so the count query is "select COUNT(*) from A a ". lastIndexOf picks the
                    // final ORDER BY.
                    int order = hqlStr.toLowerCase().lastIndexOf("order by");
                    String countSql = order > index ? hqlStr.substring(index, order) : hqlStr.substring(index);
                    countSql = "select COUNT(*) " + countSql;
                    Query countQuery = session.createQuery(countSql);
                    setQueryValue(countQuery, type, map);
                    int totalCount = 0;

                    try{
                        // The count query yields one row holding the count as a Number; a
                        // HibernateException here is logged and leaves the total at 0.
                        totalCount = ((Number)countQuery.iterate().next()).intValue();


                    }catch(HibernateException e){
                        log.error(e.getMessage(), e);
                    }

                    Pagination.setRowCount(totalCount);
                }
                Query query = session.createQuery(hqlStr);
                setQueryValue(query,type,map);
                query.setFirstResult(Pagination.getFirstResult());
                query.setMaxResults(Pagination.getMaxResults());
                List list = query.list();
                return list;
            }
        };
        List result = (List) getHibernateTemplate().execute(hc);
        return result;
    }

    /**
     * For type "timestamp", both timestamp1 and timestamp2 are bound, even if the map holds null
     * for them. For type "string", each of subject, docMark, serialNo and startMemberName is bound
     * only when present, so the HQL must name exactly the placeholders whose values are given. Any
     * other type binds nothing, and a null map with either known type throws NullPointerException.
     */
    private Query setQueryValue(Query query,String type,Map map){
        if("timestamp".equals(type)){
            Object stamp1 = map.get("timestamp1");
            Object stamp2 = (Timestamp)map.get("timestamp2");
            query.setParameter("timestamp1", stamp1);
            query.setParameter("timestamp2", stamp2);
        }
        if("string".equals(type)){
            Object obj = map.get("subject");
            if(obj != null)
                query.setParameter("subject", obj);
            obj = map.get("docMark");
            if(obj != null)
                query.setParameter("docMark",obj);
            obj = map.get("serialNo");
            if(obj != null)
                query.setParameter("serialNo",obj);
            Object startMemberName = map.get("startMemberName");
            if(startMemberName != null)
                query.setParameter("startMemberName", startMemberName);
            // Only the presence of "now" matters: the bound value is the current time, and a
            // non-String value throws ClassCastException.
            String now = (String) map.get("now");
            if(now != null){
                query.setParameter("now", new Timestamp(System.currentTimeMillis()));
            }

        }
        return query;
    }


    /**
     * Runs native SQL with results mapped to clazz, returning every row with no paging or count.
     */
    public List searchBySql(final String sql,final Class clazz) {
        HibernateCallback hc = new HibernateCallback() {
            public Object doInHibernate(Session session)
                    throws HibernateException, SQLException {

                return session.createSQLQuery(sql).addEntity(clazz).list();
            }
        };
        List result = (List) getHibernateTemplate().execute(hc);
        return result;
    }


    /* (non-Javadoc)
     * @see com.rentedex.v3x.common.search.manager.SearchManager#searchBySql(java.lang.String, java.lang.Class, java.lang.String, java.lang.Class, java.lang.String)
     */
    public List searchBySql(final String sql,final Class clazz,final String name0,final Class claxx, final String name1) {
        HibernateCallback hc = new HibernateCallback() {
            public Object doInHibernate(Session session) throws HibernateException, SQLException {
               // The count query binds no parameters and reads the total from the myCount alias as
               // an integer.
               if (Pagination.isNeedCount()) {
                    int index = sql.toLowerCase().indexOf("from");
                    // ORDER BY does not change the count and is cut off.
                    int order = sql.toLowerCase().lastIndexOf("order by");
                    String countSql = order > index ? sql.substring(index, order) : sql.substring(index);
                    countSql = "select COUNT(*) as myCount " + countSql;
                    SQLQuery countQuery = session.createSQLQuery(countSql);
                    int totalCount = ((Number)countQuery.addScalar("myCount", Hibernate.INTEGER).uniqueResult()).intValue();

                    Pagination.setRowCount(totalCount);
                }

                SQLQuery query = session.createSQLQuery(sql);
                query.setFirstResult(Pagination.getFirstResult());
                query.setMaxResults(Pagination.getMaxResults());

                // Each row comes back as an Object[] holding one clazz entity under alias name0
                // and one claxx entity under alias name1, so the SQL must select both entities
                // under those aliases.
                return query.addEntity(name0, clazz).addEntity(name1, claxx).list();
            }
        };
        List result = (List) getHibernateTemplate().execute(hc);
        return result;
    }

    /**
     * @Description: 综合查询接口：单个模块需要综合查询多个表的数据，此时查询需要构建hql，传入hql和查询参数
     * @param hqlStr 查询hql
     * @param parameterMap 查询参数
     * @param isPaginate 是否分页
     * @return
     * @see com.rentedex.v3x.common.search.manager.SearchManager#searchByHql(java.lang.String, java.util.Map, boolean)
     */
    @SuppressWarnings("unchecked")
    public List searchByHql(final String hqlStr, final Map<String, Object> parameterMap, final boolean isPaginate) {
        HibernateCallback hc = new HibernateCallback() {
            public Object doInHibernate(Session session)
                    throws HibernateException, SQLException {
                // With isPaginate false, the whole result is returned with no window and no row
                // count. With true, a count is stored when the text contains "from", and the page
                // window is applied either way.
                if (isPaginate) {
                String tempCountSql = hqlStr.toLowerCase();
                int fromIndex = tempCountSql.indexOf("from");	//获取from的位置
                if(fromIndex > -1) {
                    // indexOf finds the first ORDER BY; when there is none, the count runs on
                    // everything from "from" onward.
                    int orderByIndex = tempCountSql.indexOf("order by");
                    String countSql = null;
                    if(orderByIndex > 0){
                        countSql = hqlStr.substring(fromIndex, orderByIndex);
                    } else {
                        countSql = hqlStr.substring(fromIndex);
                    }
                    
                    countSql = "select COUNT(*) " + countSql;
                    Query countQuery = session.createQuery(countSql);
                    setQueryValue(countQuery, parameterMap);
                    List<Object> objects = countQuery.list();
                    int totalCount = 0;

                    // With GROUP BY, the count query returns one row per group, so 3 groups give 3
                    // rows and a total of 3. Otherwise the single row's Number is read through
                    // iterate, which runs the count query a second time.
                    if(tempCountSql.indexOf("group by") > 0){
                        totalCount = (objects == null || objects.isEmpty() ? 0 : objects.size());
                    }else{
                        totalCount = ((Number)countQuery.iterate().next()).intValue();
                    }
                    Pagination.setRowCount(totalCount);
                }

                Query query = session.createQuery(hqlStr);
                setQueryValue(query, parameterMap);
                query.setFirstResult(Pagination.getFirstResult());
                query.setMaxResults(Pagination.getMaxResults());
                List list = query.list();
                return list;
                }else{
                	Query query = session.createQuery(hqlStr);
                	setQueryValue(query, parameterMap);
                	List list = query.list();
                	return list;
                }
            }
        };
        List result = (List) getHibernateTemplate().execute(hc);
        return result;
    }

    /**
     * Delegates to the inherited find with the row window, the named parameters and the positional
     * parameters.
     */
    public List searchByHql(String hqlStr, int firstResult, int maxResults, Map<String, Object> namedParameterMap, Object... indexParameter) {
        return find(hqlStr, firstResult, maxResults, namedParameterMap, indexParameter);
    }
    
}
