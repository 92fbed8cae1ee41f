/*
 * Converts objects to and from XML through one shared XStream instance. encoderMap writes map XML
 * by hand in the same entry/string layout, keeping the map's own entry order. decoder(xml, clas)
 * allows each target class's type hierarchy on that shared instance once, before reading.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.constants.ServerTypeEnum;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.ReflectionConverter;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public final class XMLCoder {
    /**
     * Created once in the static block and used by every encode and decode call, so configuration
     * changes made through it affect all callers.
     */
    private static XStream xStreamInstance = null;
    
    /**
     * Records the class names already passed to allowTypeHierarchy, so each class is registered
     * only once.
     */
    private static Map<String, String> allowTypeHierarchyMap = new ConcurrentHashMap<String, String>();
    
    static {
        // On Tomcat the default XStream constructor is used; everywhere else a DomDriver is
        // supplied. Either way a ReflectionConverter is registered at priority -9, so every other
        // converter is tried before it.
        if(ServerTypeEnum.Tomcat == ServerTypeEnum.getCurrentServerType()){
            xStreamInstance = new XStream();
        } else {
            xStreamInstance = new XStream(new DomDriver());
        }
        //添加优先级最低的反射转换器
        xStreamInstance.registerConverter(new ReflectionConverter(xStreamInstance.getMapper(), xStreamInstance
                .getReflectionProvider()), -9);
    }
    
    /**
     * xml编码
     * @param o
     * @return
     */
    public static String encoder(Object o) {
        if(o == null) {
            return null;
        } else {
            return xStreamInstance.toXML(o);
        }
    }
    
    /**
     * xml编码map对象 不能使用XStream的编码和解码,会出现map串乱序问题
     * @param map
     * @return
     */
    public static String encoderMap(Map<String, Object> map) {
        // A null map gives null. Entries with null values are skipped, and entries are written in
        // the map's iteration order, so a LinkedHashMap keeps insertion order. Example: key "a&b"
        // with value 5 becomes <entry><string>a&amp;b</string><int><![CDATA[5]]></int></entry>.
        if(map == null) {
            return null;
        } 
        StringBuilder sb = new StringBuilder();
        sb.append("<map>");
        sb.append("\r\n");
        for(Map.Entry<String, Object> e : map.entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            if(value == null) {
                continue;
            }
            String text = "";
            // The element name is the lowercased simple class name (Long → "long"), except for the
            // renamed types. Integer becomes "int" but then falls into the final else, which sets
            // the same text again.
            String clazz = value.getClass().getSimpleName().toLowerCase();
            if(value instanceof Integer) {
                clazz = "int";
                text = value.toString();
            }
            if(value instanceof Character) {
                clazz = "char";
                text = value.toString();
            } else if(value instanceof Timestamp) {
                clazz = "sql-timestamp";
                text = Datetimes.formatNoTimeZone((Date)value,"yyyy-MM-dd HH:mm:ss.SSS");
            } else if(value instanceof Date) {
                clazz = "date";
                text = Datetimes.formatNoTimeZone((Date)value,"yyyy-MM-dd HH:mm:ss.S z");
            } else {
                text = value.toString();
            }
            // A "]]>" inside the text would close the CDATA section early, so it is split across
            // two sections: "a]]>b" becomes <![CDATA[a]]]]><![CDATA[>b]]>.
            text = "<![CDATA["+text.replace("]]>", "]]]]><![CDATA[>")+"]]>";
            sb.append("<entry>");
                sb.append("<string>"+StringUtils.replaceEach(key, new String[] {"&", "<", ">"}, new String[] {"&amp;", "&lt;", "&gt;"})+"</string>");
                sb.append("<"+clazz+">"+text+"</"+clazz+">");
            sb.append("</entry>");
            sb.append("\r\n");
        }
        sb.append("</map>");
        return sb.toString();
    }
    
    /**
     * Builds a separate XStream using the same server-type driver choice as the static block,
     * without the extra reflection converter.
     */
    private static XStream newXStream(){
        XStream xstream = null;
        if(ServerTypeEnum.Tomcat == ServerTypeEnum.getCurrentServerType()){
            xstream = new XStream();
        } else {
            xstream = new XStream(new DomDriver());
        }
        return xstream;
    }
    
    /**
     * 解码对象
     * @param xml
     * @return
     */
    public static Object decoder(String xml) {
        // Null, empty or whitespace-only input gives null instead of reaching XStream.
        if(StringUtils.isBlank(xml)) {
            return null;
        } else {
            return xStreamInstance.fromXML(xml);
        }
    }
    
    /**
     * 解码对象
     * @param xml
     * @param clas
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> T decoder(String xml, Class<T> clas) {
        // Blank input gives null. The cast to T is unchecked, so XML describing another type fails
        // only where the caller uses the result.
        if(StringUtils.isBlank(xml)) {
            return null;
        } else {
            try {
                String className = clas.getName();
                // Registration on the shared instance is done under the class lock, and the name
                // is recorded afterward. Any Throwable while registering is swallowed, and
                // decoding still goes ahead.
                if(!allowTypeHierarchyMap.containsKey(className)) {
                    synchronized (XMLCoder.class) {
                        xStreamInstance.allowTypeHierarchy(clas);
                    }
                    allowTypeHierarchyMap.put(className, "1");
                }
            }
            catch (Throwable t) {
                
            }
            return (T)xStreamInstance.fromXML(xml);
        }
    }
    
}
