package com.rentedex.ctp.common.formula.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.formula.Formula;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * Category and type arguments are strings. The enums' getValue() renders their numeric keys in
 * that form, e.g. DataType.Numberic as "2" and CATEGORY.CIP as "5".
 */
public interface FormulaManager {

    //根据条件判断是否存在公式
    boolean hasFormulasByType(String category, String templateCode);

    /**
     * 根据id获取公式
     * @param id
     * @return
     */
    Formula getFormula(Long id);

    //根据id检查公式是否存在
    Object checkLoadFormula(Long id);

    /**
     * 获取公式计算后的值
     *
     * @param formulaId 公式id
     * @return
     * @throws BusinessException
     */
    Object getFormulaExpressionValueById(Long formulaId) throws BusinessException;


    /**
     * 保存公式
     *
     * @param formula 公式实例
     * @throws BusinessException
     */
    void saveFormula(Formula formula) throws BusinessException;

    /**
     * 批量保存常量
     *
     * @param formulaJSON JSON格式的Formula列表
     */
    void saveConstantBatch(String formulaJSON) throws BusinessException;

    /**
     * 判断是否具有公式
     *
     * @param varJSONStr variable array
     * @return formula exists
     */
    Map<Long, Boolean> hasFormulaByIds(String varJSONStr);

    /**
     * 获取全部变量，包括常量和变量
     *
     * @return 所有变量

     */
    List<Formula> getAllVariable();

    /**
     * 获取除去类型列表之外的所有变量
     *
     * @param types 类型列表
     * @return
     */
    List<Formula> getAllVariable(List<String> types);

    /**
     * 根据条件获取公式列表
     *
     * @param category 类别
     * @param type     数据类型
     * @return
     */
    List<Formula> getFormulaByType(String category, String type);


    /**
     * 根据条件获取公式列表
     *
     * @param category 公式模块类别
     * @param type     数据类型
     * @param appId    业务系统的code
     * @param orgAccountId  单位Id
     * @return
     */
    List<Formula> getFormulaByType(String category, String type, String appId, String orgAccountId);

    /**
     * 验证公式
     *
     * @param formula      公式实例
     * @param nameDistinct 公式名称是否全局唯一
     * @return 是否通过验证
     * @throws BusinessException
     */
    boolean validate(Formula formula, boolean nameDistinct) throws BusinessException;

    /**
     * 验证
     *
     * @param formula      公式
     * @param expression   表达式
     * @param variables    变量
     * @param nameDistinct 名称是否唯一
     * @return 是否通过验证
     * @throws BusinessException
     */
    boolean validate(Formula formula, String expression, Map variables, boolean nameDistinct) throws BusinessException;

    boolean validateName(Formula formula) throws BusinessException;

    /**
     * 获取符合条件的公式列表
     *
     * @param map 参数，需要的参数有：formulaType,dataType
     * @return
     */
    List<Formula> findFormulas(Map<String, Object> map);

    /**
     * 获取列表
     *
     * @param fi
     * @param params 条件
     * @return
     */
    FlipInfo showFormulaList(FlipInfo fi, Map params) throws BusinessException;

    /**
     * 获取全局函数列表
     *
     * @param refDataType 引用的数据类型
     * @param dataType    数据类型
     * @return
     */
    List<Formula> getFunctions(String refDataType, String dataType);

    /**
     * 获取符合条件的公式列表
     * @param refDataType 引用的数据类型
     * @param dataType 数据类型
     * @param  flag 标志
     */
    List<Formula> getFunctions(String refDataType, String dataType, String flag);

    /**
     * 根据系统类型获取列表
     *
     * @param category 系统类型
     * @return 符合条件的列表
     */
    List<Formula> getByCategory(String category);

    /**
     * 根据系统类型获取列表
     *
     * @param category   系统类型
     * @param returnType 返回的数据类型
     * @return 符合条件的列表
     */
    List<Formula> getByCategory(String category, String returnType);

    /**
     * 根据系统类型获取列表
     * @param templateCode      模板编号
     * @param category   系统类型
     */
    List<Formula> getByTemplateCode(String templateCode, String category);

    /**
     * 根据系统类型获取列表
     * @param templateCode      模板编号
     * @param category   系统类型
     * @param returnType 返回的数据类型
     */
    List<Formula> getByTemplateCode(String templateCode, String category, String returnType);

    /**
     * 根据模板编号获取相关类型的表单
     *
     * @param templateCode 模板编号
     * @return 符合条件的列表
     */
    List<Formula> getByTemplateCode(String templateCode);


    boolean hasFunction(String name, String category);

    String getAceTipInfo() throws BusinessException;


}
