/*
 * Posts an EnrollRequest to /user/enroll and parses the reply as EnrollResponse, which
 * NetworkManager stores as OAuth2 client credentials.
 */
package com.brasavo.blurry.network;

import com.android.volley.Response;
import com.brasavo.blurry.network.api_models.EnrollRequest;
import com.brasavo.blurry.network.api_models.EnrollResponse;

/**
 * Extends ApiRequest, not AuthenticatedRequest, so no bearer token is requested; the token refresh
 * that sends this request needs its result first.
 */
public class EnrollUserRequest extends ApiRequest<EnrollResponse> {

    private EnrollRequest request;

    public EnrollUserRequest(Response.Listener<EnrollResponse> listener, Response.ErrorListener errorListener, EnrollRequest request) {
        super(Method.POST, "/user/enroll", EnrollResponse.class, listener, errorListener);
        this.request = request;
    }

    @Override
    public byte[] getBody() {
        String stringBody = gson.toJson(request);
        return stringBody.getBytes();
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }
}
