package com.brasavo.blurry.network.api_models;

/**
 * A Group as the server describes it.
 */
public class GroupMetadata {

    private Long id;

    /** One of the GroupType names. */
    private String groupType;

    private String groupName;

    /** Null until the Group has a Moment. */
    private String coverPhotoUrl;

    private boolean isPrivate;

    public Long getId() {
        return id;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getCoverPhotoUrl() {
        return coverPhotoUrl;
    }

    public boolean getPrivate() {
        return isPrivate;
    }
}
