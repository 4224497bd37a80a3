/*
 * Posts a Group id to /group/leave through AuthenticatedRequest; the response type is Void, so
 * callers act only on success.
 */
package com.brasavo.blurry.network;

import com.android.volley.Response;

public class LeaveGroupRequest extends AuthenticatedRequest<Void> {

    private Long groupId;

    public LeaveGroupRequest(Response.Listener<Void> listener, Response.ErrorListener errorListener, Long groupId) {
        super(Method.POST, "/group/leave", Void.class, listener, errorListener);
        this.groupId = groupId;
    }

    @Override
    public byte[] getBody() {
        // The body is the bare group ID, e.g. 7.
        String stringBody = gson.toJson(groupId);
        // Encoded with the platform's default charset.
        return stringBody.getBytes();
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }
}
