/*
 * Posts a join code to /group/join through AuthenticatedRequest and hands the joined Group, parsed
 * as GroupMetadata, to the listener.
 */
package com.brasavo.blurry.network;

import com.android.volley.Response;
import com.brasavo.blurry.network.api_models.GroupMetadata;

public class JoinGroupRequest extends AuthenticatedRequest<GroupMetadata> {

    private String joinCode;

    public JoinGroupRequest(Response.Listener<GroupMetadata> listener, Response.ErrorListener errorListener, String joinCode) {
        super(Method.POST, "/group/join", GroupMetadata.class, listener, errorListener);
        this.joinCode = joinCode;
    }

    @Override
    public byte[] getBody() {
        // The body is the code as a JSON string, e.g. "ABC123".
        String stringBody = gson.toJson(joinCode);
        // Encoded with the platform's default charset.
        return stringBody.getBytes();
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }
}
