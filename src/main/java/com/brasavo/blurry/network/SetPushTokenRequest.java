/*
 * Posts a PushTokenRequest as JSON to /device/setToken with a bearer token; callers get only
 * success or failure, typed as Void.
 */
package com.brasavo.blurry.network;

import com.android.volley.Response;
import com.brasavo.blurry.network.api_models.PushTokenRequest;

public class SetPushTokenRequest extends AuthenticatedRequest<Void> {

    private PushTokenRequest request;

    public SetPushTokenRequest(Response.Listener<Void> listener, Response.ErrorListener errorListener, PushTokenRequest request) {
        super(Method.POST, "/device/setToken", Void.class, listener, errorListener);
        this.request = request;
    }

    @Override
    public byte[] getBody() {
        String stringBody = gson.toJson(request);
        return stringBody.getBytes();
    }

    @Override
    public String getBodyContentType() {
        // For POST, ApiRequest sets no Content-Type header, so this value alone labels the body.
        return "application/json";
    }
}
