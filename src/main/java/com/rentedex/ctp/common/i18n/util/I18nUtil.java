/*
 * Converts a Locale to its toString text; a language-only locale gives just the language, and a
 * null locale throws NullPointerException.
 */
package com.rentedex.ctp.common.i18n.util;

import java.util.Locale;

public class I18nUtil {
	/**
	 * 语种的字符串形式，如zh_CN
	 */
	public static String getLocalAsString(Locale locale) {
		return locale.toString();
	}
}
