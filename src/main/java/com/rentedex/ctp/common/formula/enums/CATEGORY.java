/*
 * Lists the modules a formula can belong to. Each constant pairs a numeric key with a message key,
 * which getText resolves to localized text on each call.
 */
package com.rentedex.ctp.common.formula.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum CATEGORY implements EnumsCode {
    /**
     * 全局
     */
    Global(0, "ctp.formulas.category.global"),
    /**
     * 协同模板
     */
    CooperationTemplate(1, "ctp.formulas.category.collaborationTemplate"),
    /**
     * 表单模板
     */
    FormTemplate(2, "ctp.formulas.category.formProduction"),
    /**
     * 文单模板
     */
    DocumentTemplate(3, "ctp.formulas.category.documentTemplate"),
    /**
     * 集成公式
     */
    CIP(5, "ctp.formulas.category.integrationAndConnection");

    private int value;
    /**
     * Holds a resource key, not display text.
     */
    private String text;

    private CATEGORY(int value, String text) {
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
     * Linear search over the constants. Keys run 0, 1, 2, 3, 5, so getText(4) or any other unknown
     * key returns null.
     */
    public static String getText(int key) {
        CATEGORY[] enums = CATEGORY.values();
        for (CATEGORY e : enums) {
            if (e.getKey() == key) {
                return e.getText();
            }
        }
        return null;
    }

}
