package com.brasavo.blurry.network.api_models;

/**
 * The OAuth2 client credentials and user ID the server gives a newly enrolled user.
 */
public class EnrollResponse {

    private String clientId;

    private String clientSecret;

    private String userId;

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getUserId() {
        return userId;
    }
}
