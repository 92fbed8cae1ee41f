/*
 * Keeps static helpers over the ResourceCache singleton, which maps each Locale to a map from
 * unique key to ResourceInfo. New or edited entries go through saveOrUpdateResourceInfo. It either
 * overwrites the value of the cached entry or fills in module data and inserts the new one. It
 * then records the module and, in cluster or distributed mode, broadcasts an update notification.
 * The query methods scan one locale or every locale, filter by value, module, level type or key,
 * and split results by the M3 flag. getAllPCResource rebuilds the shared pcResourceInfo grouping,
 * which getPcResourceInfo only hands out, so the rebuild has to run before that map holds
 * anything.
 */
package com.rentedex.ctp.common.i18n.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.i18n.ResourceCache;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.util.I18nUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

/**
 * 资源缓存操作工具
 */
public class I18nResourceCacheHolder {

    /**
     * Modules of non-M3 resources, added by saveOrUpdateResourceInfo and read by getAllModule;
     * being a concurrent set, duplicates collapse and iteration during adds is allowed.
     */
    private static Set<String> moduleCache = ConcurrentHashMap.newKeySet();

    /**
     * Language code to language display name, read by getLanguageName; the setter replaces this
     * reference with the caller's map, so later changes to that map show through here.
     */
    private static Map<String, String> resouceLocaleType = new ConcurrentHashMap<String, String>();

    /**
     * Module display name to the per-key locale groups built by getAllPCResource, plus an extra
     * entry under the "all" display name holding every group.
     */
    private static Map<String, List<Map<Locale, ResourceInfo>>> pcResourceInfo = new ConcurrentHashMap<String, List<Map<Locale, ResourceInfo>>>();

    // key->M3资源的模块, value->模块名称
    private static Map<String, String> m3Module2Name = new HashMap<String, String>();

    public static boolean containsKey(String i18nKey) {
        ResourceCache resourceCache = ResourceCache.getInstance();
        Map<String, ResourceInfo> map = resourceCache.get(AppContext.getLocale());
        return map.containsKey(i18nKey);
    }

    /**
     * Returns a copy, so callers can change the result without touching the shared mapping.
     */
    public static Map<String, String> getResouceLocaleType() {
        return new HashMap<String, String>(resouceLocaleType);
    }

    public static void setResouceLocaleType(Map<String, String> resouceLocaleType) {
        I18nResourceCacheHolder.resouceLocaleType = resouceLocaleType;
    }

    /**
     * 获取语种名
     *
     * @param lang
     * @return
     */
    public static String getLanguageName(String lang) {
        return resouceLocaleType.get(lang);
    }

    /**
     * 保存和缓存资源
     *
     * @param isSave
     */
    public static void saveOrUpdateResourceInfo(Locale locale, ResourceInfo info, boolean isSave) {
        // An entry already cached under the same locale and unique key wins: only its value is
        // overwritten, and the cached object is used for the rest of the method, so module data
        // and locale on the passed-in object are ignored.
        ResourceInfo oldInfo = ResourceCache.getInstance().getResourceInfo(locale, info.getUniqueKey());
        if (oldInfo != null) {
            oldInfo.setValue(info.getValue());
            info = oldInfo;
        } else {
            // A new entry is given its module and module name before it goes into the cache; its
            // locale is set after the put, which still reaches the cached entry because the same
            // object is stored.
            info.setSrcRelativePath(info.getRelativePath());
            setModuleInfo(info, locale); // 设置模块信息
            ResourceCache.getInstance().put(locale, info.getUniqueKey(), info);
            info.setLocale(locale);
        }

        // M3 modules go into their own module-to-name map rather than moduleCache, so getAllModule
        // lists only non-M3 modules.
        if (info.isM3()) {
            m3Module2Name.put(info.getModule(), info.getModuleName());
        } else {
            moduleCache.add(info.getModule());
        }

        // Only a save that the caller marks with isSave is broadcast, and only when clustering or
        // distributed mode is on; with isSave false the change stays local.
        if ((ClusterConfigBean.getInstance().isClusterEnabled() || SystemEnvironment.isDistributedMode()) && isSave) {
            NotificationManager.getInstance().send(NotificationType.I18nResourceUpdate, info);
        }
    }

    private static void setModuleInfo(ResourceInfo info, Locale locale) {
        // Module data already set on the entry is kept; derivation runs only when module or module
        // name is blank.
        if (StringUtils.isNotBlank(info.getModule()) && StringUtils.isNotBlank(info.getModuleName())) return;
        String module = null;
        if ("custom".equals(info.getLevelType())) {
            module = "custom";
        } else {
            String filePath = info.getFilePath();
            String newFilePath = filePath.replace("\\", "/");
            int lastIndex = newFilePath.lastIndexOf("/");
            // Backslashes were turned into slashes above, so this check and the last-separator
            // search work for Windows and Unix paths alike.
            if (newFilePath.indexOf("_ctp_i18n") != -1) { // 路径包含_ctp_i18n时归为自定义资源
                module = "custom";
            } else {
                // With no separator the whole path is the module; otherwise only the file name
                // after the last slash is used.
                module = newFilePath;
                if (lastIndex != -1) {
                    module = newFilePath.substring(lastIndex + 1, newFilePath.length());
                    //去掉文件名中的语种后缀
                    String suffix = I18nUtil.getLocalAsString(locale) + ".properties";
                    if (module.endsWith(suffix)) {
                        // The cut also drops the one character before the suffix; for example a
                        // 20-character name ending in a 16-character suffix keeps substring(0, 3),
                        // its first three characters.
                        module = module.substring(0, (module.length() - suffix.length() - 1));
                    }
                }
                //所有applog-开头的模块合并为applog
                if (module.startsWith("applog-")) {
                    module = "applog";
                }
            }
        }
        info.setModule(module);
        // The display name is looked up from the final module, so every applog- module shares the
        // applog name.
        info.setModuleName(getModuleName(module));
    }

    public static void removeResourceInfo(Locale locale, ResourceInfo info) {
        ResourceCache resourceCache = ResourceCache.getInstance();
        Map<String, ResourceInfo> map = resourceCache.get(locale);
        // A locale with no map in the cache is skipped, so removing from it does nothing.
        if (map != null) {
            map.remove(info.getUniqueKey());
        }
    }

    /**
     * 获取当前语种的当前属性集合的资源大小
     *
     * @return
     */
    public static int getResourceSize() {
        ResourceCache resourceCache = ResourceCache.getInstance();
        Map<String, ResourceInfo> map = resourceCache.get(AppContext.getLocale());
        return map.size();
    }

    private static String getModuleName(String module) {
        // When the returned text equals the lookup key itself, it is treated as unresolved and the
        // name under plugin.module2Name.custom is used; a null result is returned unchanged.
        String name = ResourceUtil.getString("plugin.module2Name." + module);
        if (null != name && name.equals("plugin.module2Name." + module)) {
            name = ResourceUtil.getString("plugin.module2Name.custom");
        }
        return name;
    }

    public static Map<String, String> getAllModule() {
        // Display names are resolved on every call, so changes to the name resources show up
        // without touching moduleCache.
        Map<String, String> nameMap = new HashMap<String, String>(moduleCache.size());
        for (String module : moduleCache) {
            nameMap.put(module, getModuleName(module));
        }

        return nameMap;
    }

    public static ResourceInfo getResourceInfo(Locale locale, String uniqueKey) {
        Assert.notNull(locale, "locale param is null");
        Assert.notNull(uniqueKey, "key param is null");

        return ResourceCache.getInstance().getResourceInfo(locale, uniqueKey);
    }

    /**
     * Looks only in the current request locale; a missing locale map or a missing key both give
     * false.
     */
    public static boolean isM3(String uniqueKye) {
        Assert.notNull(uniqueKye, "key param is null");

        ResourceInfo ret = null;
        ResourceCache resourceCache = ResourceCache.getInstance();
        Map<String, ResourceInfo> map = resourceCache.get(AppContext.getLocale());
        if (map != null) {
            ret = map.get(uniqueKye);
        }

        if (ret == null) {
            return false;
        }

        return ret.isM3();
    }

    /**
     * 获取指定语种的资源集合，m3为true时获取M3资源，否则获取PC端资源
     *
     * @param locale
     * @param m3
     * @return
     */
    public static List<ResourceInfo> getResource(Locale locale, boolean m3) {
        List<ResourceInfo> ret = new ArrayList<ResourceInfo>(10000);
        ResourceCache resourceCache = ResourceCache.getInstance();
        Map<String, ResourceInfo> map = resourceCache.get(locale);
        // Each entry lands in exactly one of the two result kinds: the M3 ones when m3 is true,
        // all the others when it is false.
        for (String key : map.keySet()) {
            ResourceInfo i = map.get(key);
            if (m3 && i.isM3()) {
                ret.add(i);
            } else if ((!m3) && (!i.isM3())) {
                ret.add(i);
            }

        }

        return ret;
    }

    /**
     * 根据资源值检索资源
     *
     * @param value
     * @param resourceKey
     * @param m3
     * @return List<Map<Locale, ResourceInfo>>
     */
    public static List<Map<Locale, ResourceInfo>> queryResourceByValue(String value, String resourceKey, boolean m3) {
        List<Map<Locale, ResourceInfo>> ret = new ArrayList<Map<Locale, ResourceInfo>>(1000);
        ResourceCache resourceCache = ResourceCache.getInstance();
        Set<Locale> locSet = resourceCache.keySet();
        for (Locale locale : locSet) {
            Map<String, ResourceInfo> map = resourceCache.get(locale);
            ResourceInfo s = map.get(resourceKey);
            // A locale without the key has nothing to match.
            if (s == null) {
                continue;
            }

            // Each match becomes its own single-entry map, so a key found in three locales yields
            // three list items.
            Map<Locale, ResourceInfo> item = new HashMap<Locale, ResourceInfo>();
            item.put(locale, s);
            // A value matches if it contains the search text ignoring case or exactly; e.g.
            // searching "Save" hits "save all" through the lower-cased test.
            if (s.getValue().toLowerCase().indexOf(value.toLowerCase()) == -1 && !s.getValue().contains(value)) {
                continue;
            }
            if (m3 && s.isM3()) {
                ret.add(item);
            } else if ((!m3) && (!s.isM3())) {
                ret.add(item);
            }
        }
        return ret;
    }

    /**
     * 根据模块检索资源
     *
     * @param module
     * @param m3
     * @return List<Map<Locale, ResourceInfo>>
     */
    public static List<Map<Locale, ResourceInfo>> queryResourceByModule(String module, boolean m3) {
        List<Map<Locale, ResourceInfo>> ret = new ArrayList<Map<Locale, ResourceInfo>>(1000);
        ResourceCache resourceCache = ResourceCache.getInstance();
        Set<Locale> locSet = resourceCache.keySet();
        for (Locale locale : locSet) {
            Map<String, ResourceInfo> map = resourceCache.get(locale);
            Iterator<ResourceInfo> i = map.values().iterator();
            while (i.hasNext()) {
                // Every locale's entries are scanned; an entry is kept when its module equals the
                // argument exactly and its M3 flag matches m3.
                Map<Locale, ResourceInfo> item = new HashMap<Locale, ResourceInfo>();
                ResourceInfo s = i.next();
                item.put(locale, s);
                if (module.equals(s.getModule())) {
                    if (m3 && s.isM3()) {
                        ret.add(item);
                    } else if ((!m3) && (!s.isM3())) {
                        ret.add(item);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 根据分类检索PC端资源
     *
     * @param levelType
     * @return List<Map<Locale, ResourceInfo>>
     */
    public static List<Map<Locale, ResourceInfo>> queryPCResourceByLevelType(String levelType) {
        List<Map<Locale, ResourceInfo>> ret = new ArrayList<Map<Locale, ResourceInfo>>(1000);
        ResourceCache resourceCache = ResourceCache.getInstance();
        Set<Locale> locSet = resourceCache.keySet();
        for (Locale locale : locSet) {
            Map<String, ResourceInfo> map = resourceCache.get(locale);
            for (ResourceInfo s : map.values()) {
                Map<Locale, ResourceInfo> item = new HashMap<Locale, ResourceInfo>();
                // Level types are compared by exact equality, and only non-M3 entries are
                // returned, each wrapped in a single-locale map.
                if (s.getLevelType().equals(levelType)) {
                    if (!s.isM3()) {//只放入非M3资源
                        item.put(locale, s);
                        ret.add(item);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 根据分类检索资源S/J
     *
     * @param  levelType
     * @return List<ResourceInfo>
     */
    public static List<ResourceInfo> queryJsResourceByLevelType(String levelType, Locale locale) {
        List<ResourceInfo> ret = new ArrayList<ResourceInfo>(1000);
        ResourceCache resourceCache = ResourceCache.getInstance();
        Map<String, ResourceInfo> map = resourceCache.get(locale);
        for (ResourceInfo s : map.values()) {
            // Only the given locale is scanned; null values are skipped before the JS flag and
            // level type are checked.
            if (s != null && s.isJs()) {
                if (s.getLevelType().equals(levelType)) {
                    ret.add(s);
                }
            }
        }
        return ret;
    }

    /**
     * 根据分类检索M3资源
     * @param levelType
     * @return List<ResourceInfo>
     */
    public static List<ResourceInfo> queryM3ResourceByLevelType(String levelType, Locale locale) {
        List<ResourceInfo> ret = new ArrayList<ResourceInfo>(1000);
        ResourceCache resourceCache = ResourceCache.getInstance();
        Map<String, ResourceInfo> map = resourceCache.get(locale);
        for (ResourceInfo s : map.values()) {
            // Same scan as the JS query above, but keeps M3 entries of the given level type.
            if (s != null && s.isM3()) {
                if (s.getLevelType().equals(levelType)) {
                    ret.add(s);
                }
            }
        }
        return ret;
    }

    /**
     * 根据资源key检索
     *
     * @param paramKey
     * @param m3
     * @return List<Map<Locale, ResourceInfo>>
     */
    public static List<Map<Locale, ResourceInfo>> queryResourceByKey(String paramKey, boolean m3) {
        List<Map<Locale, ResourceInfo>> ret = new ArrayList<Map<Locale, ResourceInfo>>(1000);
        ResourceCache resourceCache = ResourceCache.getInstance();
        for (Locale loc : resourceCache.keySet()) {
            Map<String, ResourceInfo> map = resourceCache.get(loc);
            for (String key : map.keySet()) {
                Map<Locale, ResourceInfo> item = new HashMap<Locale, ResourceInfo>();
                // A null paramKey matches every key; otherwise it is a case-insensitive substring
                // match, e.g. "menu" hits "common.MENU.title".
                if (paramKey == null || key.toLowerCase().indexOf(paramKey.toLowerCase()) != -1) {
                    ResourceInfo s = map.get(key);
                    item.put(loc, s);
                    if (m3 && s.isM3()) {
                        ret.add(item);
                    } else if ((!m3) && (!s.isM3())) {
                        ret.add(item);
                    }
                }

            }

        }
        return ret;
    }

    /**
     * 根据key进行精确查询
     *
     * @param paramKey
     * @param m3
     * @return List<Map<Locale, ResourceInfo>>
     */
    public static List<Map<Locale, ResourceInfo>> queryAccurateResourceByKey(String paramKey, boolean m3) {
        List<Map<Locale, ResourceInfo>> ret = new ArrayList<Map<Locale, ResourceInfo>>(1000);
        ResourceCache resourceCache = ResourceCache.getInstance();
        for (Locale loc : resourceCache.keySet()) {
            Map<String, ResourceInfo> map = resourceCache.get(loc);
            for (String key : map.keySet()) {
                Map<Locale, ResourceInfo> item = new HashMap<Locale, ResourceInfo>();
                ResourceInfo info = map.get(key);
                // Keys match when equal ignoring case, in every locale, regardless of the entry's
                // M3 flag.
                if (key.toLowerCase().equals(paramKey.toLowerCase())) {
                    item.put(loc, info);
                    ret.add(item);
                }
            }
        }
        return ret;
    }

    /**
     * Returns one single-locale map per entry whose M3 flag matches m3, across every locale.
     */
    public static List<Map<Locale, ResourceInfo>> listAllResource(boolean m3) {
        ResourceCache resourceCache = ResourceCache.getInstance();
        List<Map<Locale, ResourceInfo>> ret = new ArrayList<Map<Locale, ResourceInfo>>();
        for (Locale loc : resourceCache.keySet()) {
            Map<String, ResourceInfo> map = resourceCache.get(loc);
            for (String key : map.keySet()) {
                Map<Locale, ResourceInfo> item = new HashMap<Locale, ResourceInfo>();
                ResourceInfo info = map.get(key);
                if (m3 && info.isM3()) {
                    item.put(loc, info);
                    ret.add(item);
                } else if ((!m3) && (!info.isM3())) {
                    item.put(loc, info);
                    ret.add(item);
                }
            }
        }
        return ret;
    }

    /**
     * 获取所有PC端国际化资源文件并按key区分，供资源管理界面展示使用
     * 返回moduleList，key:模块名，value:个数
     *
     * @return
     */
    public static synchronized Map<String, Integer> getAllPCResource() {
        // The shared map is emptied first, so groups from an earlier call never linger. Readers of
        // getPcResourceInfo see it empty until the rebuild ends; one rebuild runs at a time.
        pcResourceInfo.clear();
        ResourceCache resourceCache = ResourceCache.getInstance();
        Set<Locale> langs = ResourceCache.getInstance().keySet();
        Map<String, ResourceInfo> cache =Maps.newHashMap();
        Map<String, Map<Locale, ResourceInfo>> i18nMap = Maps.newHashMap();
        for (Locale lang : langs) {
            // Locales with a null or empty map are skipped.
            cache = resourceCache.get(lang);
            if(MapUtils.isNotEmpty(cache)) {
            	for (Map.Entry<String, ResourceInfo> entry : cache.entrySet()) {
            		ResourceInfo info = entry.getValue();
            		//剔除M3和JS资源
            		if (info.isM3() || info.isJs()) {
            			continue;
            		}
            		String key = info.getKey();
            		// Groups are built on getKey, not on the unique key, so entries with the same
            		// key in different locales end up in one group; within one locale a later
            		// entry with the same key replaces the earlier one.
            		if (i18nMap.containsKey(key)) {
            			i18nMap.get(key).put(lang, info);
            		} else {
            			Map<Locale, ResourceInfo> map = Maps.newHashMap();
            			map.put(lang, info);
            			i18nMap.put(key, map);
            		}
            	}
            }
        }
        Map<String, Integer> moduleMap = Maps.newHashMap();
        List<Map<Locale, ResourceInfo>> allList = new ArrayList<Map<Locale, ResourceInfo>>();

        if(MapUtils.isNotEmpty(i18nMap)){
	        String moduleName ="";
	        String module = "";
	        for(Map.Entry<String,Map<Locale,ResourceInfo>> entry:i18nMap.entrySet()){
	        	Map<Locale,ResourceInfo> map = entry.getValue();
	        	module = "";
                // A group's module is taken from whichever locale its HashMap yields first, so
                // groups whose locales disagree on the module fall under one of them without a
                // fixed choice.
                Iterator<Locale> i = map.keySet().iterator();
                if(i.hasNext()){
                    Locale local = i.next();
                    module = map.get(local).getModule();
                }
	        	moduleName = ResourceUtil.getString("plugin.module2Name."+module);
	        	// An unresolved lookup returns its own key, and the group then goes under the
	        	// "other" name, unless some resource key equals that text.
	        	if(("plugin.module2Name."+module).equals(moduleName) && i18nMap.get(moduleName) == null){
	        		moduleName = ResourceUtil.getString("plugin.module2Name.other");
	        	}
	        	// moduleMap and pcResourceInfo are filled in step under the same display name, so
	        	// each count equals the size of its list; e.g. a third group for one module makes
	        	// the count 3.
	        	if(pcResourceInfo.containsKey(moduleName)){
	                pcResourceInfo.get(moduleName).add(map);
	                moduleMap.put(moduleName,moduleMap.get(moduleName)+1);
	            }else{
	                List<Map<Locale, ResourceInfo>> lists = Lists.newArrayList();
	                lists.add(map);
	                pcResourceInfo.put(moduleName,lists);
	                moduleMap.put(moduleName,1);
	            }
	            allList.add(map);
	        }
	        
	        // The "all" entry holds every group and its count is the total; it is added only when
	        // at least one group exists.
	        pcResourceInfo.put(ResourceUtil.getString("plugin.module2Name.all"), allList);
	        moduleMap.put(ResourceUtil.getString("plugin.module2Name.all"),allList.size());
        }

        return moduleMap;

    }

    /**
     * Returns the live shared map, not a copy; its contents are those of the last getAllPCResource
     * run.
     */
    public static Map<String, List<Map<Locale, ResourceInfo>>> getPcResourceInfo() {
        return pcResourceInfo;
    }

    /**
     * Replaces the shared map reference; a later getAllPCResource call clears and refills whatever
     * map was set here.
     */
    public static void setPcResourceInfo(Map<String, List<Map<Locale, ResourceInfo>>> pcResourceInfo) {
        I18nResourceCacheHolder.pcResourceInfo = pcResourceInfo;
    }
}
