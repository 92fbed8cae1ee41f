/*
 * Enumerates the four data types a variable can hold. They reuse the keys and message keys of the
 * matching DataType constants, and the enum offers a key-to-label lookup and a class-to-type
 * mapping.
 */
package com.rentedex.ctp.common.formula.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

import java.util.Date;

public enum VariableDataType implements EnumsCode {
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
    DateTime(3, "ctp.formulas.dataType.datetime"),
    /**
    * 布尔型
    */
    Bool(4, "ctp.formulas.dataType.bool");

    private int value;

    private String text;

    private VariableDataType(int value, String text) {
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

    @Override
    public String getText() {
        return ResourceUtil.getString(this.text);
    }

    @Override
    public String getValue() {
        // Fully qualified because String alone names the enum constant inside this type.
        return java.lang.String.valueOf(value);
    }

    public static String getText(int key) {
        VariableDataType[] enums = VariableDataType.values();
        for (VariableDataType e : enums) {
            if (e.getKey() == key) {
                return e.getText();
            }
        }
        // Unknown keys, e.g. 17 for an object type, return null because no such constant exists
        // here.
        return null;
    }

    /**
     * Primitives are not boxed first, so int.class fails every check and throws
     * UnsupportedOperationException, while Integer.class gives Numberic.
     */
    public static VariableDataType valueOf(Class clazz) {
        if (Number.class.isAssignableFrom(clazz)) {
            return Numberic;
        }
        if (String.class.isAssignableFrom(clazz)) {
            return String;
        }
        if (Boolean.class.isAssignableFrom(clazz)) {
            return Bool;
        }
        if (Date.class.isAssignableFrom(clazz)) {
            return DateTime;
        }
        throw new UnsupportedOperationException("不兼容的数据类型：" + clazz.getCanonicalName());
    }


}
