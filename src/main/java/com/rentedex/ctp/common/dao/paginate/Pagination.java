/*
 * Keeps a paging window per thread in an int array [firstResult, maxResults, needCount flag,
 * rowCount]. The default is rows from 0, 20 per page, count needed and 0 rows. setPagination
 * replaces the array and resets the row count to 0, while setRowCount changes the current array in
 * place.
 */
package com.rentedex.ctp.common.dao.paginate;

/**
 * 当前线程的分页窗口：起始行、每页行数、是否需要总数及查询得到的总行数
 */
public class Pagination {
	private static final ThreadLocal<int[]> window = ThreadLocal.withInitial(() -> new int[] { 0, 20, 1, 0 });

	public static void setPagination(int firstResult, int maxResults, boolean needCount) {
		window.set(new int[] { firstResult, maxResults, needCount ? 1 : 0, 0 });
	}

	public static int getFirstResult() {
		return window.get()[0];
	}

	public static int getMaxResults() {
		return window.get()[1];
	}

	public static boolean isNeedCount() {
		return window.get()[2] == 1;
	}

	public static int getRowCount() {
		return window.get()[3];
	}

	public static void setRowCount(int rowCount) {
		window.get()[3] = rowCount;
	}
}
