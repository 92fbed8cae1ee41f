/*
 * Declares the persistence operations for formula records: lookup by id or by name, save and
 * update, a listing filtered by return and formula type, a filtered and paged listing, and a bulk
 * step that gives records without a state the enabled value.
 */
package com.rentedex.ctp.common.formula.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.formula.Formula;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface FormulasDao {

    List<Formula> getFormula(String name);

    Formula getFormula(Long id);

    void saveFormula(Formula formula);

    void updateFormula(Formula formula);

    List<Formula> getAllVariable();

    /**
     * 根据属性获取所有公式
     * @param map 属性
     * @return
     */
    List<Formula> getAllFormula(Map<String, Object> map);

    /**
     * 根据fi和params返回formList
     *
     * @param fi
     * @param params
     * @return
     */
    public List<Formula> getAllFornulaList(FlipInfo fi, Map params) throws BusinessException;

    /**
     * 修改公式状态，如果没有值，那么默认可用
     */
    void updateEnableState();
}
