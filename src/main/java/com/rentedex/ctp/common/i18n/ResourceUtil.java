/*
 * Resolves i18n keys against ResourceCache for the current AppContext locale, falling back to the
 * key text, and can format the result with MessageFormat.
 */
package com.rentedex.ctp.common.i18n;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;

import java.text.MessageFormat;

/**
 * 国际化资源取值：当前语种在ResourceCache中的值，没有时为key本身
 */
public class ResourceUtil {

	public static String getString(String key) {
		if (key == null) {
			return null;
		}
		ResourceInfo info = ResourceCache.getInstance().get(AppContext.getLocale()).get(key);
		// An entry that exists but has a null value also falls back to the key.
		return info == null || info.getValue() == null ? key : info.getValue();
	}

	/**
	 * 取值并以{0}、{1}…的形式填入参数
	 */
	public static String getStringByParams(String key, Object... args) {
		String value = getString(key);
		if (value == null || args == null || args.length == 0) {
			return value;
		}
		// MessageFormat treats single quotes as escapes, so a literal quote in a value must be
		// doubled. For example, value 共{0}条 with argument 5 gives 共5条.
		return MessageFormat.format(value, args);
	}
}
