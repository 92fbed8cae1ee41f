/*
 * Loads an enum item through DBAgent. Both a null id and a missing row become a BusinessException,
 * so callers never receive null.
 */
package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.util.DBAgent;

public class EnumManagerImpl implements EnumManager {

	@Override
	public CtpEnumItem getCtpEnumItem(Long id) throws BusinessException {
		CtpEnumItem item = id == null ? null : DBAgent.get(CtpEnumItem.class, id);
		if (item == null) {
			throw new BusinessException("枚举项不存在：" + id);
		}
		return item;
	}
}
