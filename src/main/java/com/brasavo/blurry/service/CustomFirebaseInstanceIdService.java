package com.brasavo.blurry.service;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brasavo.blurry.network.NetworkErrorHelper;
import com.brasavo.blurry.network.NetworkManager;
import com.brasavo.blurry.network.SetPushTokenRequest;
import com.brasavo.blurry.network.api_models.PushTokenRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mixpanel.android.mpmetrics.j;

public class CustomFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private NetworkManager apiClient;
    private j mixpanel;

    // Called when Firebase hands out a refreshed token.
    @Override
    public void a() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.a().c();
        Log.w("BlurryW", "Firebase refreshed token: " + refreshedToken);

        // Register the new token with the server
        PushTokenRequest requestBody = new PushTokenRequest();
        requestBody.setPushToken(refreshedToken);
        SetPushTokenRequest request = new SetPushTokenRequest(new PushTokenSuccessListener(), new PushTokenErrorListener(), requestBody);
        // The tag lets pending token updates be found or cancelled as a group through Volley's
        // tag-based cancel.
        request.setTag("PUSH_UPDATE");
        apiClient.addToRequestQueue(request);
    }

    @Override
    public void onCreate() {
        mixpanel = j.a(getApplicationContext(), "YOUR_MIXPANEL_TOKEN");
        // a() and both listeners dereference these fields, so they rely on onCreate having run
        // first.
        apiClient = NetworkManager.getInstance(getApplicationContext());
    }

    private class PushTokenSuccessListener implements Response.Listener<Void> {
        @Override
        public void onResponse(Void aVoid) {
            Log.i("BlurryI", "Successfully updated push notification token.");
            // The token is read again when the response arrives, so it can differ from the one
            // sent if another refresh happened in between.
            mixpanel.c().b(FirebaseInstanceId.a().c());
        }
    }

    private class PushTokenErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A null error is dropped without logging or reporting.
            if (error != null) {
                String errMsg = NetworkErrorHelper.getErrorMessage(error);
                Log.e("BlurryE", "Failed to update refreshed push notification token. ErrMsg: " + errMsg);
                com.b.a.b_2.b(new com.b.a.h.c().a("Failed to update push notification token refreshed by Firebase!")
                        .a("oAuthClientId", apiClient.getClientId())
                        .a("errorMessage", errMsg)
                        .a(com.b.a.h.b_2.a_2.ERROR)
                        .a());
            }
        }
    }

}
