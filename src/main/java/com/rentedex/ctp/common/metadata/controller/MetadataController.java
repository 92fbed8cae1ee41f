/*
 * Exposes extension-field metadata over HTTP. index sends the whole table map held by
 * MetadataOldUtil as a script assignment. metadataConfig lets only administrators into the
 * address-book configuration page. The create and update handlers pass a JSON domain to
 * MetadataColumnManager and write back its Boolean result. Page handlers return a ModelAndView;
 * data handlers write the response themselves and return null, so no view is rendered.
 */
package com.rentedex.ctp.common.metadata.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.metadata.MetadataOldUtil;
import com.rentedex.ctp.common.metadata.enums.MetadataConstants;
import com.rentedex.ctp.common.metadata.manager.MetadataColumnManager;
import com.rentedex.ctp.util.ParamUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class MetadataController extends BaseController {

    private final static String RESPONSE_ENCODING = "UTF-8";
    /**
     * Injected through the setter; createMetadataColumn and updateMetadataColumn depend on it.
     */
    private MetadataColumnManager metadataColumnManager;

    @Override
    public ModelAndView index(HttpServletRequest request,
                              HttpServletResponse response) throws Exception {

        response.setContentType("text/plain; charset=" + RESPONSE_ENCODING);
        response.setStatus(HttpServletResponse.SC_OK);
        // The body is a script statement, "var serverMetadata = <json>;", so evaluating the text
        // defines a global holding the full metadata map.
        String outStr = "var serverMetadata = " + MetadataOldUtil.toJSON() + ";";
        OutputStream out = response.getOutputStream();
        if (outStr != null) {
            byte[] bout = outStr.getBytes(RESPONSE_ENCODING);
            // The length is the byte count of the UTF-8 encoding, not the character count; any
            // non-ASCII character takes more than one byte, so a string of 10 such characters
            // could need 30.
            response.setIntHeader("Content-Length", bout.length);
            out.write(bout);
            out.flush();
            // Closing the stream ends the response here; nothing may be written to it afterwards.
            out.close();
        }
        return null;
    }

    /**
     * 扩展字段管理页面
     */
    public ModelAndView metadataConfig(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        ModelAndView mav = new ModelAndView("ctp/common/metadata/metadataConfig");
        // Access is denied by default. Only the address-book moudleType (14) with an administrator
        // role passes; any other value throws.
        boolean hasPermission = false;
        String moudleType = request.getParameter("moudleType");
        if (String.valueOf(MetadataConstants.APPLICATIONCATEGORY_ADDRESSBOOK).equals(moudleType)) {
            //只有单位管理员/集团管理员可用
            User user = AppContext.getCurrentUser();
            // Roles come from the user's "userRoles" property; a missing set is treated as no
            // permission rather than as an error.
            Set<String> userRoles = (Set<String>) user.getProperty("userRoles");
            hasPermission = userRoles != null && (userRoles.contains("AccountAdministrator") || userRoles.contains("GroupAdmin"));
            // Administrators of the address book get a separate view in place of the default one
            // set above.
            mav = new ModelAndView("ctp/common/metadata/addressBookMetadataConfig");
        }
        if (!hasPermission) {
            // The message is the localized text for the "loginUserState.wuquanfangwen" key; the
            // code and the full-page flag are carried on the exception for whatever handles it.
            BusinessException be = new BusinessException(ResourceUtil.getStringByParams("loginUserState.wuquanfangwen"));
            be.setCode("invalid_resource_code");//无权访问
            be.setFullPage(true);
            throw be;
        }
        return mav;
    }

    /**
     * 新增扩展字段
     */
    public ModelAndView createMetadataColumn(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        // Uses the same domain name as updateMetadataColumn, so both handlers read the same set of
        // form fields.
        Map<String, Object> params = ParamUtil.getJsonDomain("domain_metadata_column");
        Boolean bool = metadataColumnManager.createMetadataColumn(params);
        try {
            // print(Object) writes "true" or "false", and writes "null" if the manager returned
            // null.
            response.getWriter().print(bool);
            return null;
        }
        catch (IOException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * 更新扩展字段
     */
    public ModelAndView updateMetadataColumn(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        Map<String, Object> params = ParamUtil.getJsonDomain("domain_metadata_column");
        Boolean bool = metadataColumnManager.updateCtpMetadataColumn(params);
        try {
            response.getWriter().print(bool);
            return null;
        }
        catch (IOException e) {
            throw new BusinessException(e);
        }

    }

    /**
     * 扩展字段管理界面
     */
    public ModelAndView memberMetadataColumn(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        // Only names the view; no data or permission check is attached here.
        ModelAndView mav = new ModelAndView("ctp/common/metadata/memberMetadataColumn");
        return mav;
    }

    public void setMetadataColumnManager(MetadataColumnManager metadataColumnManager) {
        this.metadataColumnManager = metadataColumnManager;
    }

}
