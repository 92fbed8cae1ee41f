/*
 * Serves the extension-field category pages and saves a category. The two page methods only name a
 * view. saveMetadataCategory reads the JSON domain "domain_metadata_category" from the request
 * through ParamUtil, hands the resulting map to the injected MetadataCategoryManager, and writes
 * the manager's boolean straight into the response body.
 */
package com.rentedex.ctp.common.metadata.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.manager.MetadataCategoryManager;
import com.rentedex.ctp.util.ParamUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class MetadataCategoryController extends BaseController {

    /**
     * Injected through the setter; it must be set before saveMetadataCategory is called.
     */
    private MetadataCategoryManager metadataCategoryManager;

    public MetadataCategoryController() {
    }

    /**
     * 扩展字段管理页面
     */
    public ModelAndView metadataCategory(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        ModelAndView mav = new ModelAndView("ctp/common/metadata/metadataCategory");
        return mav;
    }

    /**
     * 扩展字段分类编辑页面
     */
    public ModelAndView metadataCategoryEdit(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        ModelAndView mav = new ModelAndView("ctp/common/metadata/metadataCategoryEdit");
        return mav;
    }

    /**
     * 保存分类
     */
    public ModelAndView saveMetadataCategory(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        Map<String, Object> params = ParamUtil.getJsonDomain("domain_metadata_category");
        boolean bool = metadataCategoryManager.saveCtpMetadataCategory(params);
        try {
            // Prints "true" or "false" as the body; returning null tells Spring MVC the response
            // is already written and no view is rendered.
            response.getWriter().print(bool);
            return null;
        }
        catch (IOException e) {
            // Only a failed write lands here, after the save has already run; it is wrapped so
            // callers see a BusinessException.
            throw new BusinessException(e);
        }

    }

    public MetadataCategoryManager getMetadataCategoryManager() {
        return metadataCategoryManager;
    }

    public void setMetadataCategoryManager(MetadataCategoryManager metadataCategoryManager) {
        this.metadataCategoryManager = metadataCategoryManager;
    }

}
