/*
 * Wraps Datetimes.parse for callers that want a checked ParseException instead of null, and
 * supplies the current time.
 */
package com.rentedex.ctp.util;

import java.text.ParseException;
import java.util.Date;

public class DateUtil {

	public static Date currentDate() {
		return new Date();
	}

	/**
	 * 按平台日期格式解析，无法解析时抛出ParseException
	 */
	public static Date parse(String text) throws ParseException {
		Date date = Datetimes.parse(text);
		if (date == null) {
			throw new ParseException("Unparseable date: " + text, 0);
		}
		return date;
	}
}
