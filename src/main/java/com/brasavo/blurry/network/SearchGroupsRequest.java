/*
 * Sends an authenticated POST to /group/search with a SearchRequest as its JSON body, and delivers
 * the matching groups as a list of GroupMetadata.
 */
package com.brasavo.blurry.network;

import com.android.volley.Response;
import com.brasavo.blurry.network.api_models.GroupMetadata;
import com.brasavo.blurry.network.api_models.SearchRequest;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchGroupsRequest extends AuthenticatedRequest<List<GroupMetadata>> {

    /**
     * Built once per class; the generic Type lets Gson parse the reply's JSON array into an
     * ArrayList of GroupMetadata, which a Class object alone could not express.
     */
    private static final Type groupsType = new TypeToken<ArrayList<GroupMetadata>>() {}.getType();
    private SearchRequest request;

    public SearchGroupsRequest(Response.Listener<List<GroupMetadata>> listener, Response.ErrorListener errorListener, SearchRequest request) {
        super(Method.POST, "/group/search", groupsType, listener, errorListener);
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
