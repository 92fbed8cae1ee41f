/*
 * Marks enums that are stored by the integer returned from getKey.
 */
package com.rentedex.ctp.common.code;

/**
 * 以整数key存储的枚举
 */
public interface KeyEnum {
	int getKey();
}
