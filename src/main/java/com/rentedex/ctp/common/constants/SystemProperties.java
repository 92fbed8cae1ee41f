/*
 * Loads /ctp.properties once as UTF-8 into a single eager instance. getProperty prefers a -D
 * system property over the file and expands ${name} placeholders from both sources. A missing file
 * just leaves the file properties empty, while a read error fails class initialization.
 */
package com.rentedex.ctp.common.constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 系统配置：读取classpath下的ctp.properties，同名的-D系统属性优先；值中的${name}被替换
 */
public class SystemProperties {
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");
	private static final SystemProperties instance = new SystemProperties();

	private final Properties properties = new Properties();

	private SystemProperties() {
		InputStream in = SystemProperties.class.getResourceAsStream("/ctp.properties");
		if (in != null) {
			try {
				properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				in.close();
			} catch (IOException e) {
				throw new IllegalStateException("ctp.properties", e);
			}
		}
	}

	public static SystemProperties getInstance() {
		return instance;
	}

	public String getProperty(String key) {
		// The default argument gives the precedence: the file value is used only when no system
		// property of that name exists.
		String value = System.getProperty(key, properties.getProperty(key));
		if (value == null) {
			return null;
		}
		// System properties are added last, so they also override file entries of the same name
		// during expansion. Expansion is a single pass, so a substituted value that itself
		// contains ${...} is not expanded again.
		Properties all = new Properties();
		all.putAll(properties);
		all.putAll(System.getProperties());
		return interpolateHelper(value, all);
	}

	/**
	 * 用props中的值替换text中的${name}，没有对应值的占位符保持原样
	 */
	public static String interpolateHelper(String text, Properties props) {
		if (text == null) {
			return null;
		}
		Matcher m = PLACEHOLDER.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = props.getProperty(m.group(1));
			// quoteReplacement keeps $ and \ in values literal. An unresolved placeholder is put
			// back unchanged, e.g. "${home}/x" stays as it is when home is defined nowhere.
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
