package com.rentedex.ctp.common.filemanager.manager;

import java.util.Collection;

/**
 * Keeps the creation IDs whose files may be downloaded without login. Additions accept one Long, a
 * collection, or a String id.
 */
public interface FileSecurityManager {

	/**
	 * 返回指定的产生ID是否可以免登陆下载
	 * @param createId
	 * @return
	 */
	public boolean isNeedlessLogin(Long createId);

	/**
	 * 添加可以免登陆下载的产生ID
	 * @param createId
	 */
	public void addNeedlessLogin(Long createId);

	/**
	 * 添加可以免登陆下载的产生ID
	 * @param createIds
	 */
	public void addNeedlessLogin(Collection<Long> createIds);

	/**
	 * 添加可以免登陆下载的产生ID
	 * @param id
	 */
	public void addNeedlessLogin(String id);

}
