package com.brasavo.blurry.network.api_models;

/**
 * The kinds of Group the server knows. The server sends these names as the group type string.
 */
public enum GroupType {
    USER_GROUP,
    GLOBAL_GROUP,
    UNIVERSITY_GROUP,
    LOCATION_GROUP
}
