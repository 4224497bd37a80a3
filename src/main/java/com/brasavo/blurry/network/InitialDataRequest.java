/*
 * Sends an unauthenticated GET to /user/loadInitialData with no body; the reply parses as
 * InitialData, and as a GET it gets ApiRequest's JSON Content-Type header.
 */
package com.brasavo.blurry.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brasavo.blurry.network.api_models.InitialData;

public final class InitialDataRequest extends ApiRequest<InitialData> {

    public InitialDataRequest(Response.Listener<InitialData> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, "/user/loadInitialData", InitialData.class, listener, errorListener);
    }
}
