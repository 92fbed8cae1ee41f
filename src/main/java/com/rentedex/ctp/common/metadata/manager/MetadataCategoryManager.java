package com.rentedex.ctp.common.metadata.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.bo.MetadataCategoryBO;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Map;

/**
 * 
 * <p>
 * Title: 元数据分类类型接口类
 * </p>
 * 
 */
public interface MetadataCategoryManager {
	/**
	 * 根据元数据分类类别ID获取元数据分类
	 * 
	 * @param id
	 * @return
	 * @throws BusinessException
	 */
	public MetadataCategoryBO getCategoryById(Long id) throws BusinessException;

	/**
	 * 根据元数据分类ID获取类别信息
	 * 
	 * @param categoryId
	 * @return
	 * @throws BusinessException
	 */
	public String getCategoryByIdToJSON(String categoryId) throws BusinessException;

	/**
	 * 根据条件查询元数据分分类列表
	 * 
	 * @param fi
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public FlipInfo findMetadataCategoryList(FlipInfo fi, Map<String, Object> params) throws BusinessException;

	/**
	 * 根据条件查询元数据分分类列表
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public String findMetadataCategoryListToJSON(Map<String, Object> params) throws BusinessException;

	/**
	 * 保存元数据分类类型(创建或修改)
	 * 
	 * @param params
	 * @return true：创建或修改元数据分类成功，false：创建或修改元数据分类失败
	 * @throws BusinessException
	 */
	public Boolean saveCtpMetadataCategory(Map<String, Object> params) throws BusinessException;

	/**
	 * 根据一个idStr删除元数据分类，idStr格式为：id1,id2,id3...
	 * 
	 * @param idStr
	 * @throws BusinessException
	 */
	public void deleteMetadataCategory(String idStr) throws BusinessException;
}
