/*
 * Reports through an authenticated POST to /share/shareLinkConsumed that a group share link was
 * used, sending a GroupShareReferrerRequest as JSON; the Void type means there is no typed result.
 */
package com.brasavo.blurry.network;

import com.android.volley.Response;
import com.brasavo.blurry.network.api_models.GroupShareReferrerRequest;

public class ShareLinkConsumedRequest extends AuthenticatedRequest<Void> {

    private GroupShareReferrerRequest request;

    public ShareLinkConsumedRequest(Response.Listener<Void> listener, Response.ErrorListener errorListener, GroupShareReferrerRequest request) {
        super(Method.POST, "/share/shareLinkConsumed", Void.class, listener, errorListener);
        this.request = request;
    }

    @Override
    public byte[] getBody() {
        // A null request serializes to the text "null".
        String stringBody = gson.toJson(request);
        return stringBody.getBytes();
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }
}
