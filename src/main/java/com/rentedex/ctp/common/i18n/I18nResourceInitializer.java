/*
 * Scans every classpath root for properties files directly under the i18n folder, reads each one
 * as UTF-8 and hands every key to I18nResourceCacheHolder under the locale taken from the file
 * name suffix. Each entry is tagged with the platform level type, its absolute path or URL, and
 * its folder-relative path. After all files are loaded, a second pass resolves each entry's module
 * display name, because those names are themselves resources that may only arrive with a later
 * file.
 */
package com.rentedex.ctp.common.i18n;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.manager.I18nResourceCacheHolder;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * 启动时把classpath下i18n/目录中的资源文件（名称_语种.properties，UTF-8编码）载入资源缓存，
 * 每条资源带文件路径，由I18nResourceCacheHolder推导模块
 */
public class I18nResourceInitializer extends AbstractSystemInitializer {
	private static final Log LOG = CtpLogFactory.getLog(I18nResourceInitializer.class);

	/** 资源文件所在的classpath目录 */
	private static final String FOLDER = "i18n/";

	/** 随平台发布的资源的分类 */
	private static final String LEVEL_TYPE = "ctp";

	/** 文件名末尾的语种，如common_zh_CN.properties中的zh、CN */
	private static final Pattern LOCALE_SUFFIX = Pattern.compile("^.+_([a-z]{2,3})(?:_([A-Z]{2}))?\\.properties$");

	/**
	 * 先于其他初始化器运行，使其他模块启动时即可取到国际化文本
	 */
	@Override
	public int getSortOrder() {
		return -100;
	}

	@Override
	public void initialize() {
		Resource[] resources;
		try {
			// The classpath*: prefix collects matches from every jar and directory on the
			// classpath, not just the first. If this lookup fails, no file is loaded at all.
			resources = new PathMatchingResourcePatternResolver().getResources("classpath*:" + FOLDER + "*.properties");
		} catch (IOException e) {
			LOG.error("查找国际化资源文件失败", e);
			return;
		}
		List<ResourceInfo> loaded = new ArrayList<ResourceInfo>();
		for (Resource resource : resources) {
			try {
				// An unreadable file is logged and skipped, and the remaining files still load.
				load(resource, loaded);
			} catch (IOException e) {
				LOG.error("载入国际化资源文件失败：" + resource, e);
			}
		}
		// 模块名称本身也是资源（plugin.module2Name.*），先载入的资源推导模块时可能还取不到：
		// 全部载入后按I18nResourceCacheHolder的规则重取一次
		for (ResourceInfo info : loaded) {
			info.setModuleName(moduleName(info.getModule()));
		}
	}

	/**
	 * 模块的名称；没有定义时为自定义模块的名称
	 */
	private static String moduleName(String module) {
		String key = "plugin.module2Name." + module;
		String name = ResourceUtil.getString(key);
		// ResourceUtil returns the key itself when nothing is found, so a result equal to the key
		// means the module has no name entry. For example, module abc without
		// plugin.module2Name.abc gets the plugin.module2Name.custom text, or that key string if it
		// is missing too.
		return key.equals(name) ? ResourceUtil.getString("plugin.module2Name.custom") : name;
	}

	private void load(Resource resource, List<ResourceInfo> loaded) throws IOException {
		String fileName = resource.getFilename();
		// The name needs a lowercase 2-3 letter language and an optional uppercase 2-letter
		// country just before .properties. app_en_US.properties gives en and US, app_en.properties
		// gives en alone, and app.properties does not match.
		Matcher m = LOCALE_SUFFIX.matcher(fileName);
		if (!m.matches()) {
			LOG.warn("国际化资源文件名没有语种后缀，已忽略：" + fileName);
			return;
		}
		// Without a country group the locale is language-only, so en and en_US files fill separate
		// cache locales.
		Locale locale = m.group(2) == null ? new Locale(m.group(1)) : new Locale(m.group(1), m.group(2));
		String filePath;
		try {
			// getFile succeeds only for resources on the file system; for an entry inside a jar it
			// throws, and the URL string is recorded instead.
			filePath = resource.getFile().getAbsolutePath();
		} catch (IOException e) { // 在jar包中
			filePath = resource.getURL().toString();
		}
		Properties props = new Properties();
		// Reading through a UTF-8 Reader avoids the ISO-8859-1 default that Properties uses for
		// byte streams, so non-Latin text needs no unicode escapes.
		Reader reader = new InputStreamReader(resource.getInputStream(), StandardCharsets.UTF_8);
		try {
			props.load(reader);
		} finally {
			reader.close();
		}
		for (String key : props.stringPropertyNames()) {
			ResourceInfo info = new ResourceInfo();
			info.setKey(key);
			info.setValue(props.getProperty(key));
			info.setLevelType(LEVEL_TYPE);
			info.setFilePath(filePath);
			info.setRelativePath(FOLDER + fileName);
			I18nResourceCacheHolder.saveOrUpdateResourceInfo(locale, info, false);
			// The entry is read back from the holder and kept, so the second pass in initialize
			// updates the object the holder returns for that locale and key.
			loaded.add(I18nResourceCacheHolder.getResourceInfo(locale, key));
		}
		// props.size counts distinct keys, because a key repeated within one file keeps only its
		// last value.
		LOG.info("载入国际化资源" + props.size() + "条：" + FOLDER + fileName);
	}
}
