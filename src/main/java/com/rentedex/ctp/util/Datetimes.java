/*
 * Parses and formats text with three fixed patterns, building a new SimpleDateFormat on every call
 * because that class is not thread-safe. Parsing is strict and returns null instead of throwing.
 * Formatting passes null through. Only formatNoTimeZone pins the zone; every other method uses the
 * JVM's default zone.
 */
package com.rentedex.ctp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期解析与格式化
 */
public class Datetimes {
	public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String DATETIME_WITHOUT_SECOND_PATTERN = "yyyy-MM-dd HH:mm";
	public static final String DATE_PATTERN = "yyyy-MM-dd";

	/**
	 * 严格按pattern解析，不合法的日期（如2月30日）返回null
	 */
	public static Date parse(String text, String pattern) {
		if (text == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Non-lenient, so a month 13 or a day past the end of its month fails instead of rolling
		// over into the next month.
		format.setLenient(false);
		try {
			return format.parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 依次按yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm、yyyy-MM-dd解析
	 */
	public static Date parse(String text) {
		// The longest pattern is tried first. parse(String) stops where the pattern ends and
		// ignores any trailing text, so the date-only pattern tried first would accept a full
		// timestamp and silently drop its time.
		for (String pattern : new String[] { DATETIME_PATTERN, DATETIME_WITHOUT_SECOND_PATTERN, DATE_PATTERN }) {
			Date date = parse(text, pattern);
			if (date != null) {
				return date;
			}
		}
		return null;
	}

	public static String format(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	public static String formatDatetime(Date date) {
		return format(date, DATETIME_PATTERN);
	}

	public static String formatDatetimeWithoutSecond(Date date) {
		return format(date, DATETIME_WITHOUT_SECOND_PATTERN);
	}

	/**
	 * 按UTC格式化，不随服务器时区变化（XStream按UTC读取）
	 */
	public static String formatNoTimeZone(Date date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return date == null ? null : format.format(date);
	}
}
