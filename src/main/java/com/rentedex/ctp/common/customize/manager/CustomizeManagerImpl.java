/*
 * Looks up one member setting with a named-parameter HQL query. A null member or key returns null
 * at once, and if several rows match, ordering by id makes the lowest id win.
 */
package com.rentedex.ctp.common.customize.manager;

import com.rentedex.ctp.common.po.customize.CtpCustomize;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomizeManagerImpl implements CustomizeManager {

	@Override
	public CtpCustomize getCustomizeInfo(Long memberId, String key) {
		if (memberId == null || key == null) {
			return null;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", memberId);
		params.put("ckey", key);
		List<CtpCustomize> list = DBAgent.find("from CtpCustomize where memberId = :memberId and ckey = :ckey order by id", params);
		return list.isEmpty() ? null : list.get(0);
	}
}
