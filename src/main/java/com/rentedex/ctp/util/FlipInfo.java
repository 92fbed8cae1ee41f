/*
 * Carries one page request and its result: the caller sets page and size, a query reads getStartAt
 * as its row offset and fills total and data, and params holds the query's conditions.
 */
package com.rentedex.ctp.util;

import java.util.List;
import java.util.Map;

/**
 * 分页信息：页码（从1开始）、每页条数、总数、当前页数据与查询条件
 */
public class FlipInfo {
	private int page = 1;
	private int size = 20;
	private int total;
	private List data;
	private Map params;

	public FlipInfo() {
	}

	public FlipInfo(int page, int size) {
		this.page = page;
		this.size = size;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getStartAt() {
		// Zero-based row offset. A page below 1 counts as page 1, so page 3 with size 20 starts at
		// 40, and page 0 starts at 0.
		return (Math.max(page, 1) - 1) * size;
	}

	public List getData() {
		return data;
	}

	public void setData(List data) {
		this.data = data;
	}

	public Map getParams() {
		return params;
	}

	public void setParams(Map params) {
		this.params = params;
	}
}
