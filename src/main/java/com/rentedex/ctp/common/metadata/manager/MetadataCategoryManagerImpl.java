/*
 * Serves metadata categories from a cache map that initialize fills with every row from the DAO.
 * initialize must run first, and metadataCategoryDao must be set before it, since every read uses
 * the cache. Lookups by id fall back to the DAO on a miss. List queries filter the cached values
 * by moduleType only. A successful save puts the entity into the cache, and a delete removes the
 * ids from both the database and the cache.
 */
package com.rentedex.ctp.common.metadata.manager;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.bo.MetadataCategoryBO;
import com.rentedex.ctp.common.metadata.dao.MetadataCategoryDao;
import com.rentedex.ctp.common.metadata.util.ConvertMetadataUtil;
import com.rentedex.ctp.common.po.metadata.CtpMetadataCategory;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 
 * <p>
 * Title: 元数据分类类型接口实现类
 * </p>
 * 
 */
@ProcessInDataSource(name = DataSourceName.BASE)
public class MetadataCategoryManagerImpl extends AbstractSystemInitializer implements MetadataCategoryManager {
	public MetadataCategoryDao metadataCategoryDao;
	/**
	 * Null until initialize runs, so any method called earlier fails on the first cache access.
	 */
	private CacheMap<Long, CtpMetadataCategory> cache;

	// 系统启动时完成缓存数据的初始化
	@Override
	public void initialize() {
		CacheAccessable factory = CacheFactory.getInstance(MetadataCategoryManager.class);
		cache = factory.createMap("MetadataCategory");

		//将类型目录数据放到cache中
		List<CtpMetadataCategory> all = metadataCategoryDao.findAll();
		for (CtpMetadataCategory category : all) {
			cache.put(category.getId(), category);
		}
	}

	/**
	 * 根据元数据分类类别ID获取元数据分类
	 */
    @Override
    public MetadataCategoryBO getCategoryById(Long id) throws BusinessException {
    	//从cache中获取数据
    	CtpMetadataCategory ctpMetadataCategory = cache.get(id);
    	if(ctpMetadataCategory == null){
    		// A database hit here is returned but not added to the cache, so later lookups for the
    		// same id go to the DAO again.
    		ctpMetadataCategory = metadataCategoryDao.getById(id);
    	}
        return ConvertMetadataUtil.convertToMetadataCategoryBO(ctpMetadataCategory);
    }

    @Override
    public String getCategoryByIdToJSON(String categoryId) throws BusinessException {
        String jsonStr = null;
        if (Strings.isNotEmpty(categoryId)) {
            // A non-numeric id throws NumberFormatException; an empty id returns null without a
            // lookup.
            jsonStr = JSONUtil.toJSONString(getCategoryById(Long.parseLong(categoryId)));
        }
        return jsonStr;
    }

    /**
	 * 从缓存中根据模块获取类别信息
	 * @param params
	 * @return
	 */
	private List<CtpMetadataCategory> getCategoryListFromCache(Map<String, Object> params){
		// filterQueryParam has stored moduleType as an Integer; null or empty params, which it
		// skips, give its default 0.
		int moduleType = MapUtils.getIntValue(params, "moduleType");
		List<CtpMetadataCategory> result = new ArrayList<CtpMetadataCategory>();
		// Linear scan over all cached categories; the result follows the cache's iteration order.
		for(CtpMetadataCategory category : cache.values()){
			if(moduleType == category.getModuleType()){
				result.add(category);
			}
		}
		return result;
	}
    
    @Override
    public FlipInfo findMetadataCategoryList(FlipInfo fi, Map<String, Object> params) throws BusinessException {
        if (fi != null && MapUtils.isNotEmpty(params)) {
            // Params are attached to fi only when non-empty, and filterQueryParam below then
            // changes that same map in place.
            fi.setParams(params);
        }

        // Converts the caller's moduleType string to an Integer inside the same map, so the caller
        // sees the change.
        filterQueryParam(params);
        //从cache中获取数据，获取条件只有moduleType，因此不需要动态构建条件
        List<MetadataCategoryBO> metadataCategoryBOList = ConvertMetadataUtil
                .convertToMetadataCategoryBOList(getCategoryListFromCache(params));

        // An empty match leaves fi's existing data untouched instead of clearing it; a null fi is
        // returned as null.
        if (CollectionUtils.isNotEmpty(metadataCategoryBOList) && fi != null) {
            fi.setData(metadataCategoryBOList);
        }

        return fi;
    }

    @Override
    public String findMetadataCategoryListToJSON(Map<String, Object> params) throws BusinessException {
        String jsonStr = null;
        // Empty or null params return null at once, and no match also returns null rather than an
        // empty JSON array.
        if (MapUtils.isNotEmpty(params)) {
            filterQueryParam(params);
            
            List<MetadataCategoryBO> metadataCategoryBOList = ConvertMetadataUtil
                    .convertToMetadataCategoryBOList(getCategoryListFromCache(params));

            if (CollectionUtils.isNotEmpty(metadataCategoryBOList)) {
                jsonStr = JSONUtil.toJSONString(metadataCategoryBOList);
            }
        }

        return jsonStr;
    }

    @Override
    public Boolean saveCtpMetadataCategory(Map<String, Object> params) throws BusinessException {
        Boolean bool = false;

        if (MapUtils.isNotEmpty(params)) {
            MetadataCategoryBO metadataCategoryBO = (MetadataCategoryBO) ParamUtil.mapToBean(params,
                    MetadataCategoryBO.class, true);
            CtpMetadataCategory ctpMetadataCategory = ConvertMetadataUtil
                    .convertToCtpMetadataCategory(metadataCategoryBO);

            if (ctpMetadataCategory != null) {
                // A null or -1 id means create; setNewId gives a fresh id, and a successful save
                // then puts the entity into the cache under that id.
                if (ctpMetadataCategory.getId() == null || ctpMetadataCategory.getId() == -1) {// 创建

                    ctpMetadataCategory.setNewId();
                    ctpMetadataCategory.setCreateTime(DateUtil.currentDate());
                    ctpMetadataCategory.setUpdateTime(DateUtil.currentDate());

                    Long categoryId = metadataCategoryDao.createCtpMetadataCategory(ctpMetadataCategory);
                    // The DAO signals failure with -1, which leaves bool false and keeps the
                    // entity out of the cache.
                    bool = categoryId != -1L;
                } else {// 修改
                    String createTimeStr = ParamUtil.getString(params, "createTime");

                    // Without a createTime string, the update keeps whatever createTime the
                    // converted entity already holds.
                    if (Strings.isNotEmpty(createTimeStr)) {
                        ctpMetadataCategory.setCreateTime(Datetimes.parse(createTimeStr));
                    }

                    ctpMetadataCategory.setUpdateTime(DateUtil.currentDate());

                    metadataCategoryDao.updateCtpMetadataCategory(ctpMetadataCategory);
                    // Set true once update returns; a failure in the DAO can only surface as an
                    // exception.
                    bool = true;
                }
                
				//缓存数据
				if (bool) {
					// Replaces any cached entry for this id with this entity instance.
					cache.put(ctpMetadataCategory.getId(), ctpMetadataCategory);
				}
            }
        }

        return bool;
    }

    @Override
    public void deleteMetadataCategory(String idStr) throws BusinessException {
        if (Strings.isNotEmpty(idStr)) {
            // For example, "3,7" gives [3, 7]; a blank piece as in "3,,7" or a space as in "3, 7"
            // throws NumberFormatException before anything is deleted.
            String[] idArray = idStr.split(",");
            List<Long> idList = new ArrayList<Long>();
            for (int i = 0; i < idArray.length; i++) {
                idList.add(Long.parseLong(idArray[i]));
            }

            // The cache is cleared only after the DAO call returns, so if the delete throws, the
            // cache keeps those ids.
            metadataCategoryDao.deleteCategory(idList);
            //批量删除缓存
            cache.removeAll(idList);
        }
    }

    /**
     * 对页面传入的参数map进行参数格式转换
     * 
     * @param params
     */
    private void filterQueryParam(Map<String, Object> params) {
        if (MapUtils.isNotEmpty(params)) {
            // A missing moduleType defaults to "0", and a non-numeric value throws
            // NumberFormatException.
            String moduleTypeStr = ParamUtil.getString(params, "moduleType", "0");
            params.put("moduleType", Integer.parseInt(moduleTypeStr));
        }
    }

	public MetadataCategoryDao getMetadataCategoryDao() {
		return metadataCategoryDao;
	}

	public void setMetadataCategoryDao(MetadataCategoryDao metadataCategoryDao) {
		this.metadataCategoryDao = metadataCategoryDao;
	}
    
}
