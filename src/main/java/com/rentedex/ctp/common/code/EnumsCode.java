/*
 * Enums expose display text plus a string stored value; FormulaManagerImpl parses that value as an
 * integer key.
 */
package com.rentedex.ctp.common.code;

/**
 * 平台枚举：显示文本与存储值
 */
public interface EnumsCode {
	String getText();

	String getValue();
}
