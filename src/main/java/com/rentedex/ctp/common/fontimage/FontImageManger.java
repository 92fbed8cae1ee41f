/*
 * Declares how callers obtain generated image paths for a staff name, an org unit, a post, a group
 * of members or a common-use type, each at a requested size. Only the contract is shown here, so
 * path format and lookup are left to implementations.
 */
package com.rentedex.ctp.common.fontimage;

import com.rentedex.ctp.common.exceptions.BusinessException;

public interface FontImageManger {
	public String getFontImagePathForStaffName(Long targetId, Integer size) throws BusinessException;
	public String getFontImagePathForOrgUnit(Long targetId, Integer size) throws BusinessException;
    public String getFontImagePathForPost(Long targetId, Integer size) throws BusinessException;
    public String getGroupImagePath(String targetId, Long[] memberIds, Integer size) throws Exception;
    /**
     * Same as the array overload, except that the member ids arrive as one String.
     */
    public String getGroupImagePath(String targetId, String memberIds, Integer size) throws Exception;
    public String getImagePathForCommonUse(String type, String memberId, Integer size) throws Exception;
}
