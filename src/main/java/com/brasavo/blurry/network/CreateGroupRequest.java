/*
 * Sends an authenticated POST to /group/create whose JSON body is the given GroupCreateRequest,
 * and delivers the reply, parsed as GroupMetadata, to the listener.
 */
package com.brasavo.blurry.network;

import com.android.volley.Response;
import com.brasavo.blurry.network.api_models.GroupCreateRequest;
import com.brasavo.blurry.network.api_models.GroupMetadata;

public class CreateGroupRequest extends AuthenticatedRequest<GroupMetadata> {

    private GroupCreateRequest request;

    public CreateGroupRequest(Response.Listener<GroupMetadata> listener, Response.ErrorListener errorListener, GroupCreateRequest request) {
        super(Method.POST, "/group/create", GroupMetadata.class, listener, errorListener);
        this.request = request;
    }

    @Override
    public byte[] getBody() {
        // Uses the shared Gson from ApiRequest, so any Date fields go out as UTC timestamps with
        // milliseconds.
        String stringBody = gson.toJson(request);
        return stringBody.getBytes();
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }
}
