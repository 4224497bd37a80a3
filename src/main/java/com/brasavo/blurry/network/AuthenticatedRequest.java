package com.brasavo.blurry.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Base class for other API request classes to extend. Provides shared code relating to OAuth2 authentication.
 * Note: since this class extends ApiRequest, it automatically extends Request as well.
 * @param <T> The type of object that the API response will be deserialized into.
 */
abstract class AuthenticatedRequest<T> extends ApiRequest<T> {

    AuthenticatedRequest(int method, String url, Class<T> responseClass, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, responseClass, listener, errorListener);
    }

    AuthenticatedRequest(int method, String url, Type responseType, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, responseType, listener, errorListener);
    }

    /**
     * Writes into the map shared by every call, so repeated calls overwrite the same key.
     * getAccessToken() may block while it fetches a token when none is set.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        headers.put("Authorization", "Bearer " + NetworkManager.getAccessToken());
        return headers;
    }
}
