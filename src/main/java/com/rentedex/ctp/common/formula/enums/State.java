/*
 * Enumerates the enable state of a record. Key 0 is disabled and key 1 is normal, which is the
 * value the formula DAO assigns to records with no state. Labels come from message keys resolved
 * on each getText call.
 */
package com.rentedex.ctp.common.formula.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

/**
 * 启用或者停用状态
 *
 */
public enum State implements EnumsCode {
    /**
     * 停用
     */
    Invalidation(0, "common.state.invalidation.label"),

    /**
     * 正常
     */
    Normal(1, "common.state.normal.label");

    private int value;
    private String text;

    private State(int value, String text) {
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


    /**
     * Returns null for any key other than 0 or 1.
     */
    public static State getEnum(int key) {
        State[] enums = State.values();
        for (State e : enums) {
            if (e.getKey() == key) {
                return e;
            }
        }
        return null;
    }

    @Override
    public String getText() {
        return ResourceUtil.getString(this.text);
    }

    @Override
    public String getValue() {
        return String.valueOf(value);
    }

}
