package com.brasavo.blurry.network.api_models;

import com.google.gson.annotations.SerializedName;

/**
 * An OAuth2 token response.
 */
public class TokenResponse {

    @SerializedName("access_token")
    private String accessToken;

    /** Lifetime of the token in milliseconds. */
    @SerializedName("expires_in")
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
