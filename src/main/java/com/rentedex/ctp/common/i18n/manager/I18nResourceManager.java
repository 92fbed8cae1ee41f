package com.rentedex.ctp.common.i18n.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.util.FlipInfo;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Manages internationalisation resources: loading them into the cache, querying, editing and
 * importing them, M3 resource packages, and the language list.
 */
public interface I18nResourceManager {
    /**
     * 资源加载
     *
     * @param locale 语种
     * @param module 模块
     * @param levelType 分类
     * @param filePath 文件路径
     * @param key 属性Key
     * @param value 属性值
     */
    ResourceInfo resourceLoaded(Locale locale, String module, String levelType, String filePath, String key, String value);

    /**
     * 资源缓存完毕
     */
    void loadFinished();

    /**
     * 查询所有国际化资源信息
     *
     * @param fi
     * @param condition 查询条件
     * @return
     * @throws IOException
     */
    FlipInfo findALLResource(FlipInfo fi, Map condition) throws IOException;

    /**
     * 保存国际化资源信息
     *
     * @param info 国际化资源信息
     * @throws BusinessException
     */
    void saveResourceInfo(ResourceInfo info) throws BusinessException;

    /**
     * 重置国际化资源信息
     *
     * @param uniqueKey 唯一key
     * @throws BusinessException
     */
    void resetResourceInfo(String uniqueKey) throws BusinessException;

    /**
     * 导入a8的properties国际化文件
     *
     * @param filePath
     * @param languageCode
     * @throws Exception
     */
    void importProperties(String filePath, String languageCode)throws Exception;

    /**
     *
     * @param sourceResource 以key为键组装资源对象
     * @param extLocale 占位符（未属于任何语言）
     */
    void saveImportLanguage4PC(Map<String, Map<Locale, String>> sourceResource,List<Locale>extLocale);

    /**
     * 更新M3资源zip包
     *
     * @return
     */
    Map<String, String> updateM3ZipFile();

    /**
     * 保存M3个性化标识资源
     *
     * @param info 资源信息
     * @throws BusinessException
     */
    void updateM3CustomItem(ResourceInfo info) throws BusinessException;

    /**
     * 添加语言
     *
     * @param languageCode
     * @param languageName
     * @param countryCode
     * @param isFile
     */
    public boolean addLanguageInfo(String languageCode, String languageName, String countryCode, boolean isFile);

    /**
     * 删除语言
     *
     * @param languageCode
     * @param isFile
     */
    public boolean deleteLanguage(String languageCode, boolean isFile);

    /**
     * 设置默认语言
     *
     * @param languageCode
     */
    boolean setDefaultLanguage(String languageCode);

    /**
     * 设置停用语言
     *
     * @param languageCode
     */
    public boolean setStoppedLanguage(String languageCode);

    /**
     * 设置启用语言
     *
     * @param languageCode
     */
    public boolean setEnableLanguage(String languageCode);

    /**
     * 查询所有PC端国际化资源信息
     *
     * @param fi
     * @param condition 查询条件
     * @return
     */
    public FlipInfo getAllPCResource(FlipInfo fi, Map condition);

    /**
     * 获取所有M3国际化信息
     *
     * @param fi
     * @param condition
     * @return
     */
    public FlipInfo getAllM3Resource(FlipInfo fi, Map condition);

    /**
     * 保存导入的M3语言资源
     *
     * @param sourceResource
     * @param extLocale
     */
    public void saveImportLanguage4M3(Map<String, Map<Locale, String>> sourceResource, List<Locale> extLocale) throws BusinessException;
}
