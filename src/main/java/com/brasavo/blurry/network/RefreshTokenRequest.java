package com.brasavo.blurry.network;

import com.android.volley.Response;
import com.brasavo.blurry.network.api_models.TokenResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * An OAuth2 client credentials grant. Extends ApiRequest directly, so it carries no Authorization
 * header and cannot start another refresh.
 */
public class RefreshTokenRequest extends ApiRequest<TokenResponse> {

    private String clientId, clientSecret;

    public RefreshTokenRequest(String clientId, String clientSecret, Response.Listener<TokenResponse> listener, Response.ErrorListener errorListener) {
        super(Method.POST, "/oauth/token", TokenResponse.class, listener, errorListener);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    /** Sent form-encoded, as Volley does with params when getBody() is not overridden. */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "client_credentials");
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        return params;
    }
}
