/*
 * Deserializes enum fields for fastjson by treating a JSON integer as the constant's KeyEnum key
 * and a JSON string as the constant's name. The first call for a type builds an EnumCache from the
 * enum's values() by reflection and keeps it in a concurrent map, so later calls for that type
 * only do map lookups. Unknown keys or names give null rather than an error.
 */
package com.rentedex.ctp.util.json;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONLexer;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.rentedex.ctp.common.code.KeyEnum;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按KeyEnum的key（或枚举名）反序列化枚举值
 */
public class KeyEnumDeserializer implements ObjectDeserializer{
	
	private final Map<Type, EnumCache> cache = new ConcurrentHashMap<Type, EnumCache>();
	
	class EnumCache {
		
		private final Map<Integer, KeyEnum> keyMap = new HashMap<Integer, KeyEnum>();
		private final Map<String, Enum> nameMap = new HashMap<String, Enum>();

		public EnumCache(Type type) {
			Class<?> enumClass = (Class<?>) type;
			init(enumClass);
		}
		
		/**
		 * Each constant must implement KeyEnum; if two constants share a key, the later one in
		 * values() order wins the key map. Any reflective or cast failure becomes a JSONException.
		 */
		private void init(Class<?> enumClass){
			try {
				Method valueMethod = enumClass.getMethod("values");
				Object[] values = (Object[]) valueMethod.invoke(null);
				for (Object value : values) {
					KeyEnum ke = (KeyEnum) value;
					keyMap.put(ke.getKey(), ke);
					if(value.getClass().isEnum()){
						Enum e = (Enum) ke;
						nameMap.put(e.name(), e);
					}
				}
			} catch (Exception ex) {
				throw new JSONException("init enum values error, ");
			}
		}
		
		public Object getValue(int key) {
			return keyMap.get(key);
		}
		
		public Object getValue(String name) {
			return nameMap.get(name);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
		// The check and the put are separate steps, so two threads may each build a cache for one
		// type; the later put replaces the earlier one, which holds the same entries.
		if(!cache.containsKey(type)){
			cache.put(type, new EnumCache(type));
		}
		
		try {
			final JSONLexer lexer = parser.getLexer();
			if (lexer.token() == JSONToken.LITERAL_INT) {
				final int value = lexer.intValue();
				// Moving the lexer past the value before returning lets the parser continue with
				// the next field.
				lexer.nextToken(JSONToken.COMMA);
				return (T) cache.get(type).getValue(value);
			} else if(lexer.token() == JSONToken.LITERAL_STRING){
				final String strVal = lexer.stringVal();
				lexer.nextToken(JSONToken.COMMA);
				// An empty string maps to null, the same as JSON null.
				if (strVal.length() == 0) {
					return null;
				}
				return (T) cache.get(type).getValue(strVal);
			} else if (lexer.token() == JSONToken.NULL) {
				lexer.nextToken(JSONToken.COMMA);
				return null;
			} else {
				final Object value = parser.parse();
				throw new JSONException("parse enum  error, value : " + value);
			}
		} catch (final JSONException ex) {
			throw ex;
		} catch (Throwable ex) {
			throw new JSONException(ex.getMessage(), ex);
		}
	}

	@Override
	public int getFastMatchToken() {
		return JSONToken.LITERAL_INT;
	}
	
}
