/*
 * Enumerates the kinds of formula: constant, variable, and Groovy or Java function. Each has a
 * numeric key from 0 to 3 and a message key that getText resolves to localized text.
 */
package com.rentedex.ctp.common.formula.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum FormulaType implements EnumsCode {

    /**
     * 常量
     */
    Constant(0, "ctp.formulas.formulaType.constant"),
    /**
     * 变量
     */
    Variable(1, "ctp.formulas.formulaType.variable"),
    /**
     * Groovy函数
     */
    GroovyFunction(2, "ctp.formulas.formulaType.groovy.function"),
    /**
     * Java函数
     */
    JavaFunction(3, "ctp.formulas.formulaType.java.function");

    private int value;
    private String text;

    private FormulaType(int value, String text) {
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
        return String.valueOf(value);
    }

    /**
     * Linear search by key. A key outside 0 to 3 gives null, so callers must check the result
     * before using it.
     */
    public static FormulaType getEnum(int key) {
        FormulaType[] enums = FormulaType.values();
        for (FormulaType e : enums) {
            if (e.getKey() == key) {
                return e;
            }
        }
        return null;
    }

    /**
     * Uses the same search as getEnum but returns the localized label, or null.
     */
    public static String getText(int key) {
        FormulaType[] enums = FormulaType.values();
        for (FormulaType e : enums) {
            if (e.getKey() == key) {
                return e.getText();
            }
        }
        return null;
    }
}
