/*
 * Holds one repeated SQL statement together with the stack text where it was first seen; the count
 * starts at 1 and changes only through its setter, never by itself.
 */
package com.rentedex.ctp.common.monitor;

/**
 * 重复执行的SQL：语句、首次执行的位置（调用栈）及执行次数（从1开始）
 */
public class DuplicateSqlInfo {

	private final String sqlInfo;

	private final String stackInfo;

	private int duplicateNumber = 1;

	public DuplicateSqlInfo(String sqlInfo, String stackInfo) {
		this.sqlInfo = sqlInfo;
		this.stackInfo = stackInfo;
	}

	public String getSqlInfo() {
		return sqlInfo;
	}

	public String getStackInfo() {
		return stackInfo;
	}

	public int getDuplicateNumber() {
		return duplicateNumber;
	}

	public void setDuplicateNumber(int duplicateNumber) {
		this.duplicateNumber = duplicateNumber;
	}
}
