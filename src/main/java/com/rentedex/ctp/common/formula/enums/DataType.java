/*
 * Enumerates the data types a formula value can have, each with a numeric key and a message key
 * for its label. Static lookups turn a key back into a constant or a label, and valueOf(Class)
 * derives a type from a Java class.
 */
package com.rentedex.ctp.common.formula.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

import java.util.Date;

import org.apache.commons.lang3.ClassUtils;

public enum DataType implements EnumsCode {
    /**
    * 文本型
    */
    String(1, "ctp.formulas.dataType.string"),
    /**
    * 数值型
    */
    Numberic(2, "ctp.formulas.dataType.numberic"),
    /**
    * 日期型
    */
    Date(18, "ctp.formulas.dataType.date"),
    /**
     * 日期时间型
     */
    DateTime(3, "ctp.formulas.dataType.datetime"),
    /**
    * 布尔型
    */
    Bool(4, "ctp.formulas.dataType.bool"),
    /**
    * 对象型
    */
    Object(17, "ctp.formulas.dataType.object");

    private int value;
    private String text;

    private DataType(int value, String text) {
        this.value = value;
        this.text = text;
    }

    /**
     * 获取枚举项的值
     *
     * @return
     */
    public int getKey() {
        return this.value;
    }

    public static DataType getEnum(int key) {
        DataType[] enums = DataType.values();
        for (DataType e : enums) {
            if (e.getKey() == key) {
                return e;
            }
        }
        // Unknown keys, e.g. 5, give null rather than an exception.
        return null;
    }

    @Override
    public String getText() {
        return ResourceUtil.getString(this.text);
    }

    @Override
    public String getValue() {
        // Written as java.lang.String because the plain name String would resolve to the enum
        // constant String here, not to the class.
        return java.lang.String.valueOf(value);
    }

    public static String getText(int key) {
        DataType[] enums = DataType.values();
        for (DataType e : enums) {
            if (e.getKey() == key) {
                return e.getText();
            }
        }
        return null;
    }

    public static DataType valueOf(Class clazz){
        // Boxing primitives first lets int.class become Integer and match Number, which returns
        // Numberic.
        Class c = ClassUtils.primitiveToWrapper(clazz);
        if (Number.class.isAssignableFrom(c)) {
            return Numberic;
        }
        if (String.class.isAssignableFrom(c)) {
            return String;
        }
        if (Boolean.class.isAssignableFrom(c)) {
            return Bool;
        }
        // Any java.util.Date subclass maps to DateTime, never to the Date constant. This method
        // never returns Object.
        if (Date.class.isAssignableFrom(c)) {
            return DateTime;
        }
        throw new UnsupportedOperationException("不兼容的数据类型：" + clazz.getCanonicalName());
    }
}
