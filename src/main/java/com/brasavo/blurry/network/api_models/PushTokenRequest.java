package com.brasavo.blurry.network.api_models;

/**
 * The body that registers this device's push token.
 */
public class PushTokenRequest {

    private String pushToken;

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
