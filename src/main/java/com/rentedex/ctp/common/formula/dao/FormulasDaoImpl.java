/*
 * Implements formula persistence on a Hibernate base DAO. Reads and saves by id go through the
 * base class. The query methods append one clause per supplied condition to a 'where 1=1' root and
 * bind values by name through DBAgent, and one bulk update enables records that have no state.
 */
package com.rentedex.ctp.common.formula.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.formula.Formula;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormulasDaoImpl extends BaseHibernateDao<Formula> implements FormulasDao {

    @Override
    public Formula getFormula(Long id) {
        return super.get(id);
    }

    @Override
    public void saveFormula(Formula formula) {
        super.save(formula);
    }

    @Override
    public void updateFormula(Formula formula) {
        // merge copies this object's state onto the persistent instance with its id, so a detached
        // formula can be passed in.
        super.getHibernateTemplate().merge(formula);
    }

    @Override
    public List<Formula> getAllVariable() {
        StringBuilder hql = new StringBuilder();
        // Types 0 and 1 are the Constant and Variable keys of FormulaType, so both function types
        // are left out.
        hql.append(" FROM " + Formula.class.getSimpleName() + " where (formulaType=0) OR (formulaType=1)");
        return super.find(hql.toString(), -1, -1, new HashMap<String, Object>(), new ArrayList<Object>());
    }

    @Override
    public List<Formula> getAllFormula(Map<String, Object> map) {

        StringBuilder hql = new StringBuilder();
        hql.append(" FROM " + Formula.class.getSimpleName() + " where 1=1");
        // The map must not be null. Its returnType entry binds to the dataType column, and the map
        // itself is the parameter set.
        if (map.get("returnType") != null) {
            hql.append(" and dataType in (:returnType)");
        }
        if (map.get("formulaType") != null) {
            hql.append(" and formulaType in (:formulaType)");
        }
        return DBAgent.find(hql.toString(), map);
    }

    @Override
    public List<Formula> getAllFornulaList(FlipInfo fi, Map params) throws BusinessException {

        StringBuilder hql = new StringBuilder();
        Map map = new HashMap();
        hql.append(" FROM ").append(Formula.class.getSimpleName());
        hql.append(" where 1=1");

        if (null != params) {
            //公式名称
            if (null != params.get("formulaName")) {

                hql.append(" and formulaName like:formulaName");
                // The % on both sides makes this a substring match, e.g. 'tax' matches
                // 'incomeTax1'.
                map.put("formulaName", "%" + params.get("formulaName").toString() + "%");

            }
            //公式标题
            if (null != params.get("formulaAlias")) {

                hql.append(" and formulaAlias like :formulaAlias");
                map.put("formulaAlias", "%" + params.get("formulaAlias").toString() + "%");

            }
            //公式类型
            if (null != params.get("formulaType")) {
                hql.append(" and formulaType = :formulaType");
                // Integer.valueOf throws NumberFormatException if the value's text is not a whole
                // number, e.g. '2a'.
                map.put("formulaType", Integer.valueOf(params.get("formulaType").toString()));
            }

            //公式返回数据类型

            if (null != params.get("dataType")) {
                hql.append(" and dataType = :dataType");
                map.put("dataType", Integer.valueOf(params.get("dataType").toString()));
            }
            // The ordering is added only inside the params check, so a null params returns all
            // records with no filter and no ordering.
            hql.append(" order by formulaName asc");
        }

        return DBAgent.find(hql.toString(), map, fi);
    }

    @Override
    public List<Formula> getFormula(String name) {

        return super.findBy("formulaName", name);
    }

    @Override
    public void updateEnableState() {
        // 1 is the key of State.Normal, so records without a state become enabled.
        String hql = " update Formula set state = 1 where state is null";
        DBAgent.bulkUpdate(hql);
    }
}
