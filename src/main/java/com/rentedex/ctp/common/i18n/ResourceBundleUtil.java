/*
 * Looks up one key in a standard ResourceBundle for the current AppContext locale; a missing
 * bundle also throws MissingResourceException, so it falls back to the key in the same way as a
 * missing key.
 */
package com.rentedex.ctp.common.i18n;

import com.rentedex.ctp.common.AppContext;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceBundleUtil {
	/**
	 * 当前语种下资源包baseName中key的值，没有时为key本身
	 */
	public static String getString(String baseName, String key) {
		try {
			return ResourceBundle.getBundle(baseName, AppContext.getLocale()).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
