package com.rentedex.ctp.common.datai18n.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.dataI18n.DataI18n;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface DataI18nManager {

	/**
	 * 新增数据国际化资源
	 *
	 * @param dataI18n
	 * @throws BusinessException
	 */
	public void save(DataI18n dataI18n) throws BusinessException;

	/**
	 * 批量新增数据国际化资源
	 *
	 * @param dataI18nList
	 * @throws BusinessException
	 */
	public void saveAll(List<DataI18n> dataI18nList) throws BusinessException;

	/**
	 * 更新数据国际化资源
	 *
	 * @param dataI18n
	 * @throws BusinessException
	 */
	public void update(DataI18n dataI18n) throws BusinessException;

	/**
	 * 批量更新数据国际化资源
	 *
	 * @param dataI18nList
	 * @throws BusinessException
	 */
	public void updateAll(List<DataI18n> dataI18nList) throws BusinessException;

	/**
	 * 删除数据国际化资源
	 *
	 * @param id
	 * @throws BusinessException
	 */
	public void delete(Long id) throws BusinessException;

	/**
	 * 删除数据国际化资源
	 *
	 * @param linkId
	 * @throws BusinessException
	 */
	void delete(String linkId) throws BusinessException;

	/**
	 * 删除数据国际化资源
	 *
	 * @param ids
	 * @throws BusinessException
	 */
	public void delete(Collection<Long> ids) throws BusinessException;

	/**
	 * 删除数据国际化资源
	 *
	 * @param linkIds
	 * @throws BusinessException
	 */
	public void deleteByIds(Collection<String> linkIds) throws BusinessException;

	/**
	 * 查询指定资源ID和语言的数据国际化资源
	 *
	 * @param id
	 * @param locale
	 * @return
	 * @throws BusinessException
	 */
	public DataI18n getDataI18n(Long id, Locale locale) throws BusinessException;

	/**
	 * 查询指定资源ID和语言的数据国际化资源, 可以进行补偿
	 *
	 * @param id
	 * @param locale
	 * @return
	 * @throws BusinessException
	 */
	public DataI18n getDataI18nWithCompensate(Long id, Locale locale) throws BusinessException;

	/**
	 * 查询指定资源ID和语言的数据国际化资源值, 可以进行补偿
	 *
	 * @param id
	 * @param locale
	 * @return
	 */
	public String getDataI18nValueWithCompensate(Long id, Locale locale);

	/**
	 * 获得当前语言的国际化资源
	 *
	 * @param id
	 * @return
	 * @throws BusinessException
	 */
	public DataI18n getDataI18nCurrentLocal(Long id) throws BusinessException;

	/**
	 * 第一步，查询国际化里面是否有现成的资源，如果没有，进入第二步，如果有，直接返回；
	 *
	 * 第二步，插入一份与当前语言相同的数据到国际化资源
	 *
	 * 第三步，再次查询国际化资源，如果有，直接返回，
	 */
	@AjaxAccess
	public Map<String, Object> getDataI18nInfo(String linkId) throws BusinessException;

	/**
	 * 查询指定资源ID的所有语言的数据国际化资源
	 *
	 * @param id
	 * @return
	 * @throws BusinessException
	 */
	public List<DataI18n> getAllDataI18nList(Long id) throws BusinessException;

	/**
	 * 查询所有名称国际化值
	 *
	 * @param typeKey
	 * @return
	 */
	public List<String> getAllDataI18nValues(String typeKey);

	/**
	 * 查询指定资源ID的所有语言的数据国际化资源
	 *
	 * @param id
	 * @return
	 * @throws BusinessException
	 */
	public Map<String, DataI18n> getAllDataI18nMap(Long id) throws BusinessException;

	/**
	 * 查询指定资源ID的所有语言的数据国际化资源
	 *
	 * @param id
	 * @return
	 * @throws BusinessException
	 */
	public Map<String, String> getAllDataI18nValueMap(Long id) throws BusinessException;

	/**
	 * 查询所有语言
	 *
	 * @return
	 * @throws BusinessException
	 */
	public Map<String, String> getAllLocales() throws BusinessException;

	/**
	 * 查询所有多语言资源
	 *
	 * @param flipInfo
	 * @param conditions
	 * @return
	 * @throws BusinessException
	 */
	@AjaxAccess
	public FlipInfo getEditList(FlipInfo flipInfo, Map conditions) throws BusinessException;

	/**
	 * 批量多语言资源
	 *
	 * @param po
	 * @return
	 * @throws BusinessException
	 */
	@AjaxAccess
	public String batchSave(String po) throws BusinessException;

	/**
	 * 保存单个多语言资源
	 *
	 * @param po
	 * @return
	 * @throws BusinessException
	 */
	@AjaxAccess
	public Map<String, Object> saveSingleI18n(String po) throws BusinessException;

	@AjaxAccess
	public Map<String, Object> updateSingleLanguage(Map<String, Object> conditions) throws BusinessException;

	/**
	 * 根据id复制数据对象，并返回id
	 *
	 * @param id
	 * @return
	 * @throws BusinessException
	 */
	@AjaxAccess
	public Map<String, Object> copyById(String id) throws BusinessException;

	/**
	 * 复制数据国际化信息保存到新的id中
	 *
	 * @param oldDataI18nLinkId
	 *            原有国际化信息的id
	 * @return
	 */
	public String copyAndSaveById(String oldDataI18nLinkId);

	/**
	 * @param id
	 * @param type
	 * @return key：语言
	 */
	public Map<String, StringBuilder> getAlli18nValueCategory(Long id, String type) throws BusinessException;
}
