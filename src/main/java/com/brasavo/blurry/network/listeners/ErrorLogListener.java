package com.brasavo.blurry.network.listeners;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brasavo.blurry.network.NetworkErrorHelper;

/**
 * Error listener for requests whose failure only needs to be logged.
 */
public class ErrorLogListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(final VolleyError error) {
        Log.e("BlurryE", "Request failed: " + NetworkErrorHelper.getErrorMessage(error));
    }
}
