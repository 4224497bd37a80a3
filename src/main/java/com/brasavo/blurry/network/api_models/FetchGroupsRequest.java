package com.brasavo.blurry.network.api_models;

/**
 * The body of a Group fetch. The coordinates stay null when no location is known.
 */
public class FetchGroupsRequest {

    private String latitude;

    private String longitude;

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
