/*
 * Turns a JSON value into a java.util.Date for fastjson. An integer is read as epoch milliseconds,
 * and null or a blank string gives null. A string is matched strictly against the three platform
 * patterns and then tried as a millisecond count. Any other value raises JSONException naming the
 * field.
 */
package com.rentedex.ctp.util.json;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONLexer;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * fastjson的java.util.Date反序列化：平台的日期文本（yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm、yyyy-MM-dd）或毫秒数
 */
public class CTPDateFormatDeserializer implements ObjectDeserializer {

	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	@SuppressWarnings("unchecked")
	@Override
	public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
		JSONLexer lexer = parser.getLexer();
		if (lexer.token() == JSONToken.LITERAL_INT) {
			long millis = lexer.longValue();
			// Moves past the consumed value, expecting a comma next, so the parser resumes at the
			// following field.
			lexer.nextToken(JSONToken.COMMA);
			return (T) new Date(millis);
		}
		if (lexer.token() == JSONToken.NULL) {
			lexer.nextToken(JSONToken.COMMA);
			return null;
		}
		if (lexer.token() == JSONToken.LITERAL_STRING) {
			String text = lexer.stringVal().trim();
			lexer.nextToken(JSONToken.COMMA);
			if (text.length() == 0) {
				return null;
			}
			return (T) parse(text, fieldName);
		}
		// Parsing the unexpected value consumes it and places it in the error message.
		Object value = parser.parse();
		throw new JSONException("parse date error, field : " + fieldName + ", value : " + value);
	}

	/**
	 * 整段文本须符合某一格式（不合法的日期如2月30日不接受）；纯数字为毫秒数
	 */
	private static Date parse(String text, Object fieldName) {
		for (String pattern : PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = format.parse(text, pos);
			// The ParsePosition check demands that the whole text be used. Text with hours and
			// minutes only stops short of ":ss" and fails the first pattern, then matches the
			// second pattern in full. The date-only pattern can therefore never swallow a time.
			if (date != null && pos.getIndex() == text.length()) {
				return date;
			}
		}
		// Tried only after the patterns: digits with an optional leading minus are read as
		// milliseconds, so "0" is the epoch.
		if (text.matches("-?\\d+")) {
			return new Date(Long.parseLong(text));
		}
		throw new JSONException("parse date error, field : " + fieldName + ", value : " + text);
	}

	@Override
	public int getFastMatchToken() {
		return JSONToken.LITERAL_STRING;
	}
}
