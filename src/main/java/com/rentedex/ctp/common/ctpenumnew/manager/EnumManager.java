package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;

/**
 * 枚举管理
 */
public interface EnumManager {

	/**
	 * 按id取枚举项，不存在时抛出BusinessException
	 */
	public CtpEnumItem getCtpEnumItem(Long id) throws BusinessException;
}
