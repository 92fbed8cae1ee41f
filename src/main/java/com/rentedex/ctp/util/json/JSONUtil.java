/*
 * Converts objects to JSON text and back with fastjson. A static initializer puts one shared
 * KeyEnumDeserializer on fastjson's global ParserConfig for two enum classes looked up by name,
 * logging a warning for any that cannot be loaded. It also puts a date deserializer there, so all
 * three settings apply to every parse that uses the global config. Both writers run a value filter
 * that turns dates into formatted text and passes strings through the ASCII escape; they differ in
 * how numbers, dates and nulls come out. The parse methods answer null for null, blank or
 * "undefined" text instead of calling fastjson.
 */
package com.rentedex.ctp.util.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;

import java.lang.reflect.Type;
import java.util.Date;

import org.apache.commons.logging.Log;

public class JSONUtil {

	private static final Log logger = CtpLogFactory.getLog(JSONUtil.class);
	
	//fastJson反序列化映射
    private static ParserConfig globalInstance = ParserConfig.getGlobalInstance();
    /**
     * One instance serves every registered enum type; it keeps a separate lookup cache for each
     * type.
     */
    private static KeyEnumDeserializer deserializer = new KeyEnumDeserializer();
    
    static {
    	registerKeyEnumDeserializer("com.rentedex.ctp.common.content.mainbody.MainbodyType");
    	registerKeyEnumDeserializer("com.rentedex.ctp.common.ModuleType");
    	globalInstance.putDeserializer(Date.class, new CTPDateFormatDeserializer());
    }
    
    private static void registerKeyEnumDeserializer(String className) {
    	try {
        	Class<?> clazz = Class.forName(className);
        	globalInstance.putDeserializer(clazz, deserializer);	
		} catch (ClassNotFoundException  e) {
			logger.warn("注册枚举Deserializer失败：" + className + " "  + e.getLocalizedMessage(), e);
		}
    }
    
	/**
	 * 处理字符串中不可表示的Unicode语言字符
	 */
	private static Object handleString(String value){
		return Strings.escapeUnsupportAscii(value);
	}
    
	/**将字符串对象转换成JSON字符类型
	 * @param object
	 * @return
	 */
	public static String toJSONString(Object object){
		String obj = null;
		if(object != null){				
			// Every Number becomes a JSON string, so a field holding 5 is written as "5", and
			// dates use the full date-time format.
			obj = JSON.toJSONString(object, new ValueFilter(){
				public Object process(Object object, String name, Object value){
					if (value instanceof Number) {
						return String.valueOf(value);
					}
					if (value instanceof Date) {
						return Datetimes.formatDatetime((Date) value);
					}
					if (value instanceof String) {
						return handleString((String) value);
					}
					return value;
				}			
			}, SerializerFeature.DisableCircularReferenceDetect);
		} else {
			// A null object gives an empty JSON object, while toJSONString4Ajax gives null.
			obj = "{}";
		}
		//将</script>转义为<\/script>，避免提前结束页面中的脚本块
		if(!Strings.isEmpty(obj))
			obj = obj.replaceAll("</script>", "<\\\\/script>");
		return obj;
	}
	
	/**
	 * 与toJSONString功能类似,为了与前台配合将日期格式化精确到分
	 * @param object
	 * @return
	 */
	public static String toJSONString4Ajax(Object object){
		String obj = null;
		if(object != null) {
			// Top-level scalars skip the filter: a String becomes a quoted, escaped JSON string,
			// an Integer stays a bare number, and any other Number is quoted, so Long 7 gives "7"
			// with quotes.
			if (object instanceof String) {
				obj = JSON.toJSONString(object, SerializerFeature.DisableCircularReferenceDetect);
			} else if (object instanceof Integer) {
				obj = String.valueOf(object);
			} else if (object instanceof Number) {
				obj = "\"" + String.valueOf(object) + "\"";
			} else {
				obj = JSON.toJSONString(object, new ValueFilter(){
					public Object process(Object object, String name, Object value){
						// Integers are left to fastjson and stay numeric; Long, BigDecimal and
						// other numbers become strings.
						if (value instanceof Number && !(value instanceof Integer)) {
							if (value instanceof Double || value instanceof Float) {
								// A dot with only zeros after it is trimmed, e.g. 3.0 gives "3"
								// and 10.0 gives "10"; an exponent such as 1.0E10 stays.
								return String.valueOf(value).replaceAll("\\.0*$", "");
							}
							return String.valueOf(value);
						}
						if (value instanceof Date) {
							return Datetimes.formatDatetimeWithoutSecond((Date) value);
						}
						if(value instanceof String){
							return handleString((String) value);
						}
						return value;
					}
				}, 
				SerializerFeature.DisableCircularReferenceDetect,
				SerializerFeature.BrowserCompatible,
				SerializerFeature.WriteDateUseDateFormat,
				SerializerFeature.WriteMapNullValue);
			}
		}  else {
			obj = "null";
		}	
		return obj;
	}	
    /**将JSON字符转为相应的对象
     * jsonString 务必要是有效的json格式
     * @param jsonString  有效的JSON格式字符串
     * @return
     */
    public static Object parseJSONString(String jsonString){
    	return parseJSONString(jsonString, null);
    }
    
    @SuppressWarnings("unchecked")
	public static <T> T parseJSONString(String jsonString, Class<T> cls){
    	Object result = null;
    	// Blankness is checked after trimming but "undefined" only as the exact text, so "
    	// undefined " still reaches fastjson.
    	if(jsonString!=null && (!"".equals(jsonString.trim()) && !"undefined".equals(jsonString))){
    	  result = JSON.parseObject(jsonString, cls);
    	}
    	return (T)result;
    }
    
    @SuppressWarnings("unchecked")
   	public static <T> T parseJSONString(String jsonString, Type type){
       	Object result = null;
       	if(jsonString!=null && (!"".equals(jsonString.trim()) && !"undefined".equals(jsonString))){
       	  // Taking a Type lets callers pass a generic type, such as one from a fastjson
       	  // TypeReference, to parse lists or maps of beans.
       	  result = JSON.parseObject(jsonString, type);
       	}
       	return (T)result;
    }
}
