/*
 * Posts a list of moment IDs to /moment/fetchMoments with a bearer token, and delivers the reply
 * as a list of Moment objects.
 */
package com.brasavo.blurry.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brasavo.blurry.network.api_models.Moment;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class FetchMomentsRequest extends AuthenticatedRequest<List<Moment>> {

    private static final Type momentsType = new TypeToken<ArrayList<Moment>>() {}.getType();
    private List<Long> momentIds;

    public FetchMomentsRequest(Response.Listener<List<Moment>> listener, Response.ErrorListener errorListener, List<Long> momentIds) {
        super(Request.Method.POST, "/moment/fetchMoments", momentsType, listener, errorListener);
        this.momentIds = momentIds;
    }

    @Override
    public byte[] getBody() {
        // The IDs go out as a bare JSON array: for example, [3, 7] gives "[3,7]"; an empty list
        // gives "[]" and a null list gives the text "null".
        String stringBody = gson.toJson(momentIds);
        return stringBody.getBytes();
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }
}
