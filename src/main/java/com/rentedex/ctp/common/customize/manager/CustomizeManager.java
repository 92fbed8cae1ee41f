package com.rentedex.ctp.common.customize.manager;

import com.rentedex.ctp.common.po.customize.CtpCustomize;

/**
 * 人员个性化设置
 */
public interface CustomizeManager {

	/**
	 * 人员memberId的设置项key，没有时为null
	 */
	public CtpCustomize getCustomizeInfo(Long memberId, String key);
}
