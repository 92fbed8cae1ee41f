/*
 * Implements category persistence on Hibernate. Single reads and findAll go through the
 * BaseHibernateDao superclass, while listing, saving, updating and bulk deletion go through
 * DBAgent with HQL built as strings. getCategoryList starts from a base query made by HqlBuildUtil
 * under the alias cmg. It adds one equality condition per entry in sqlParams, orders by creation
 * time and lets DBAgent page the result through FlipInfo.
 */
package com.rentedex.ctp.common.metadata.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.util.HqlBuildUtil;
import com.rentedex.ctp.common.po.metadata.CtpMetadataCategory;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class MetadataCategoryDaoImpl extends BaseHibernateDao<CtpMetadataCategory> implements MetadataCategoryDao {

    /**
     * Alias given to the entity in generated HQL; the conditions and the order by clause must use
     * this same alias.
     */
    public static final String CTP_METADATA_CATEGORY_ALIAS = "cmg";

    @Override
    public CtpMetadataCategory getById(Long id) throws BusinessException {
        return super.get(id);
    }

    @Override
    public List<CtpMetadataCategory> getCategoryList(FlipInfo fi, Map<String, Object> sqlParams) throws BusinessException {

        StringBuilder hqlStr = new StringBuilder();
        hqlStr.append(HqlBuildUtil.getTableQueryHql(CtpMetadataCategory.class.getName(), null, CTP_METADATA_CATEGORY_ALIAS,
                                                    null));
        // Conditions go in before the order by clause, which must come last in the statement.
        buildQueryCtpMetadataCategoryConditionHql(hqlStr, sqlParams);
        // Oldest categories come first.
        hqlStr.append(" order by ").append(CTP_METADATA_CATEGORY_ALIAS).append(".createTime asc");
        List<CtpMetadataCategory> categoryList =
            DBAgent.find(hqlStr.toString(), sqlParams, fi);

        return categoryList;
    }

    @Override
    public Long createCtpMetadataCategory(CtpMetadataCategory ctpMetadataCategory) throws BusinessException {
        // A null argument saves nothing and returns -1 instead of an id.
        Long id = -1L;
        if (ctpMetadataCategory != null) {
            id = (Long)DBAgent.save(ctpMetadataCategory);
        }
        return id;
    }

    @Override
    public void updateCtpMetadataCategory(CtpMetadataCategory ctpMetadataCategory) throws BusinessException {
        if (ctpMetadataCategory != null) {
            DBAgent.update(ctpMetadataCategory);
        }
    }

    @Override
    public void deleteCategory(List<Long> idList) throws BusinessException {
        StringBuilder hqlSbr = new StringBuilder();
        Map<String, Object> sqlParams = new HashMap<String, Object>();
        // A null or empty id list runs no statement; otherwise the rows are deleted outright by
        // one bulk HQL statement.
        if (CollectionUtils.isNotEmpty(idList)) {
            hqlSbr.append("DELETE FROM ").append(CtpMetadataCategory.class.getCanonicalName());
            hqlSbr.append(" WHERE id in (:idList)");
            sqlParams.put("idList", idList);
            DBAgent.bulkUpdate(hqlSbr.toString(), sqlParams);
        }
    }

    /**
     * Each key of sqlParams goes to HqlBuildUtil as the field of an equality condition, and
     * DBAgent.find then binds the same map, so each key names both a field and a query parameter.
     * Nothing is added for a null or empty map.
     */
    private void buildQueryCtpMetadataCategoryConditionHql(StringBuilder hqlStr, Map<String, Object> sqlParams) {
        if (hqlStr != null && hqlStr.length() != 0 && MapUtils.isNotEmpty(sqlParams)) {
            boolean isWhere;
            for (String key : sqlParams.keySet()) {
                // Checked again for each key: the first condition sees no lowercase "where" yet
                // and opens the clause, and later ones join it.
                isWhere = hqlStr.toString().indexOf("where") < 0;
                hqlStr.append(HqlBuildUtil.buildConditionHql(isWhere, CTP_METADATA_CATEGORY_ALIAS, "=", key));
            }
        }
    }

    @Override
    public List<CtpMetadataCategory> findAll() {
        return super.getAll();
    }
}
