/*
 * When Firebase issues a new instance-id token, the service sends it to the backend as a Volley
 * request tagged "PUSH_UPDATE". On success the Mixpanel person's push registration id is set to
 * the current token. On failure the error is logged and reported to Sentry with the OAuth client
 * id. The request manager and Mixpanel instance are fetched in onCreate and shared by the refresh
 * callback and both inner listeners.
 */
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
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import io.sentry.Sentry;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;

public class CustomFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private NetworkManager apiClient;
    private MixpanelAPI mixpanel;

    // Called when Firebase hands out a refreshed token.
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.w("BlurryW", "Firebase refreshed token: " + refreshedToken);

        // Register the new token with the server
        PushTokenRequest requestBody = new PushTokenRequest();
        requestBody.setPushToken(refreshedToken);
        // The listeners are inner classes, so they can reach the service's mixpanel and apiClient
        // fields when Volley calls them back.
        SetPushTokenRequest request = new SetPushTokenRequest(new PushTokenSuccessListener(), new PushTokenErrorListener(), requestBody);
        // Volley keeps this tag on the request, so queued push-token updates can be found or
        // cancelled by tag.
        request.setTag("PUSH_UPDATE");
        apiClient.addToRequestQueue(request);
    }

    @Override
    public void onCreate() {
        mixpanel = MixpanelAPI.getInstance(getApplicationContext(), "YOUR_MIXPANEL_TOKEN");
        // onTokenRefresh() and both listeners dereference these fields, so they rely on onCreate having run
        // first.
        apiClient = NetworkManager.getInstance(getApplicationContext());
    }

    private class PushTokenSuccessListener implements Response.Listener<Void> {
        @Override
        public void onResponse(Void aVoid) {
            Log.i("BlurryI", "Successfully updated push notification token.");
            // This reads the token again instead of reusing the one that was sent, so Mixpanel
            // records whatever token Firebase holds when the response arrives.
            mixpanel.getPeople().setPushRegistrationId(FirebaseInstanceId.getInstance().getToken());
        }
    }

    private class PushTokenErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A null error is dropped without logging or a Sentry event.
            if (error != null) {
                String errMsg = NetworkErrorHelper.getErrorMessage(error);
                Log.e("BlurryE", "Failed to update refreshed push notification token. ErrMsg: " + errMsg);
                Sentry.capture(new EventBuilder().withMessage("Failed to update push notification token refreshed by Firebase!")
                        .withExtra("oAuthClientId", apiClient.getClientId())
                        .withExtra("errorMessage", errMsg)
                        .withLevel(Event.Level.ERROR)
                        .build());
            }
        }
    }

}
