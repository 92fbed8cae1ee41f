/*
 * Declares a lookup from a group's target id to the ids of its members, returned as a String
 * array.
 */
package com.rentedex.ctp.common.fontimage;

public interface GroupManager {
	public String[] getGroupMemberIdArray(String targetId);
}
