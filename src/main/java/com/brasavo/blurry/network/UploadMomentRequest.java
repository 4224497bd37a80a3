/*
 * Uploads a moment by posting a MomentUploadRequest as JSON to /moment/upload with a bearer token;
 * the listener's Void type means callers use only success or failure.
 */
package com.brasavo.blurry.network;

import com.android.volley.Response;
import com.brasavo.blurry.network.api_models.MomentUploadRequest;

public class UploadMomentRequest extends AuthenticatedRequest<Void> {

    private MomentUploadRequest request;

    public UploadMomentRequest(Response.Listener<Void> listener, Response.ErrorListener errorListener, MomentUploadRequest request) {
        super(Method.POST, "/moment/upload", Void.class, listener, errorListener);
        // Held by reference and serialized only in getBody.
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
