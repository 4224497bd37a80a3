package com.brasavo.blurry.network.api_models;

/**
 * The body of a Group create request.
 */
public class GroupCreateRequest {

    private boolean isPrivate;

    private String groupName;

    /** The join code of a private Group. */
    private String accessCode;

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }
}
