/*
 * Mutable serializable record for one i18n entry as held in ResourceCache: key and value, plus the
 * module, module display name, level type, source paths and locale that loaders fill in.
 * I18nResourceInitializer sets the key, value, level type and both paths before handing the entry
 * to the cache holder, and sets the module name in a later pass.
 */
package com.rentedex.ctp.common.i18n.domain;

import java.io.Serializable;
import java.util.Locale;

/**
 * 一条国际化资源
 */
public class ResourceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String key;
	/**
	 * ResourceCache maps are keyed by unique key, while ResourceUtil looks them up with the plain
	 * key it is given. The two must therefore be equal for ResourceUtil to see an entry.
	 */
	private String uniqueKey;
	private String value;
	private String module;
	private String moduleName;
	private String levelType;
	private String filePath;
	private String relativePath;
	private String srcRelativePath;
	private Locale locale;
	private boolean m3;
	private boolean js;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * 缓存中的唯一key，未设置时为key
	 */
	public String getUniqueKey() {
		return uniqueKey != null ? uniqueKey : key;
	}

	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getLevelType() {
		return levelType;
	}

	public void setLevelType(String levelType) {
		this.levelType = levelType;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public String getSrcRelativePath() {
		return srcRelativePath;
	}

	public void setSrcRelativePath(String srcRelativePath) {
		this.srcRelativePath = srcRelativePath;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public boolean isM3() {
		return m3;
	}

	public void setM3(boolean m3) {
		this.m3 = m3;
	}

	public boolean isJs() {
		return js;
	}

	public void setJs(boolean js) {
		this.js = js;
	}
}
