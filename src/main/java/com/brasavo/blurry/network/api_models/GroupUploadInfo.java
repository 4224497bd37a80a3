package com.brasavo.blurry.network.api_models;

/**
 * Names one Group a Moment is uploaded to.
 */
public class GroupUploadInfo {

    private Long groupId;

    private GroupType groupType;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setGroupType(GroupType groupType) {
        this.groupType = groupType;
    }
}
