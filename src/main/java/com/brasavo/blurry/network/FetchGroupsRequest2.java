/*
 * Sends an authenticated POST to /group/fetchGroups with the given FetchGroupsRequest as JSON, and
 * delivers the reply as a list of GroupMetadata.
 */
package com.brasavo.blurry.network;

import com.android.volley.Response;
import com.brasavo.blurry.network.api_models.FetchGroupsRequest;
import com.brasavo.blurry.network.api_models.GroupMetadata;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class FetchGroupsRequest2 extends AuthenticatedRequest<List<GroupMetadata>> {

    /**
     * A Type token keeps the element type that erasure drops from List<GroupMetadata>, so
     * ApiRequest parses through its Type path; Gson builds an ArrayList, which fits the List
     * result.
     */
    private static final Type groupsType = new TypeToken<ArrayList<GroupMetadata>>() {}.getType();
    private FetchGroupsRequest request;

    public FetchGroupsRequest2(Response.Listener<List<GroupMetadata>> listener, Response.ErrorListener errorListener, FetchGroupsRequest request) {
        super(Method.POST, "/group/fetchGroups", groupsType, listener, errorListener);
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
