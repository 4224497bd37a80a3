package com.brasavo.blurry.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Debug;
import android.util.Log;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;
import io.sentry.event.User;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.brasavo.blurry.AppUtils;
import com.brasavo.blurry.network.api_models.EnrollRequest;
import com.brasavo.blurry.network.api_models.EnrollResponse;
import com.brasavo.blurry.network.api_models.TokenResponse;
import com.misarex.downloader.OkHttpDownloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Suppresses the lint warning for the static Context field, which holds whatever Context first
 * reaches getInstance().
 */
@SuppressLint("StaticFieldLeak")
public class NetworkManager {

    /** OAuth2 credentials. */
    private String clientId, clientSecret, userId;
    /** The currently active OAuth2 access token. Do not use directly; use accessor instead. */
    private static volatile String accessToken = null;
    /** Context used to build the request queue and to read the stored credentials. */
    private static Context appContext;

    private static NetworkManager instance;
    private RequestQueue requestQueue;

    private NetworkManager(Context context) {
        /** Initialize the error reporting client. */
        Sentry.init(new AndroidSentryClientFactory(context));
        // Must be set before getRequestQueue() below, which reads appContext to build the queue.
        appContext = context;

        /** Configure the Volley RequestQueue. */
        requestQueue = getRequestQueue();

        /** Configure the global OkHttp client, for use with Picasso. */
        Cache cache = new Cache(context.getCacheDir(), /* 10 MB */ 10485760L);
        OkHttpClient okClient = new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .cache(cache)
                .addInterceptor(new Interceptor() {
                    /** Add the current OAuth2 access token to all OkHttp Picasso requests. */
                    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
                        return chain.proceed(chain.request().newBuilder()
                                .header("Authorization", "Bearer " + NetworkManager.getAccessToken())
                                .header("Content-Type", "image/jpeg")
                                .build());
                    }
                })
                .readTimeout(10L, TimeUnit.SECONDS)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        Picasso picassoInstance = new Picasso.Builder(context)
                .memoryCache(new LruCache(context))
                .downloader(new OkHttpDownloader(okClient))
                .listener(new Picasso.Listener() {
                    /** Handle failure to load an image from the network. */
                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                        Log.e("BlurryE", "Picasso failure: " + e.getMessage());
                        Log.e("BlurryE", "URI: " + uri);
                        Sentry.capture(new EventBuilder()
                                .withMessage("Picasso failure: " + e.getMessage())
                                .withMessage("Picasso URI: " + uri)
                                .withExtra("Exception", e)
                                .withLevel(Event.Level.ERROR)
                                .build());
                    }
                })
                .build();

        /** Adjust the Picasso settings while a debugger is attached. */
        if (Debug.isDebuggerConnected()) {
            picassoInstance.setIndicatorsEnabled(true);
            picassoInstance.setLoggingEnabled(false);
        }
        Picasso.setSingletonInstance(picassoInstance);
    }

    /** Returns the NetworkManager singleton instance, creating a new object first if necessary. */
    public static synchronized NetworkManager getInstance(Context context) {
        // A null context yields null instead of an instance, so callers must check the result.
        if (context == null) {
            return null;
        }
        // Only the first context is kept; later calls return the existing instance whatever
        // context they pass.
        if (instance == null) {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    /** Sets the currently active access token. If called multiple times, the last call wins. */
    public static void setAccessToken(String accessToken) {
        // An empty string counts as no token, so the next getAccessToken() call refreshes it.
        NetworkManager.accessToken = accessToken;
    }

    /** Returns the current access token to be used within request Authorization headers. */
    public static String getAccessToken() {
        /** Refresh the access token if it is null or empty. */
        if (accessToken == null || accessToken.isEmpty()) {
            // Relies on getInstance() having run first. Blocks the calling thread until the
            // refresh completes or fails; on failure the old null or empty value is returned.
            instance.refreshAccessToken();
        }
        return accessToken;
    }

    /** Synchronously requests a new OAuth2 access token, then sets it with this object. */
    private synchronized void refreshAccessToken() {
        // A caller that waited for the lock finds the token the one before it fetched.
        if (accessToken != null && !accessToken.isEmpty()) {
            return;
        }
        Log.w("BlurryW", "Requested an OAuth2 token refresh!");
        // A fresh install has no stored credentials: enroll first, which stores and loads them.
        if ((clientId == null || clientSecret == null) && !loadCredentials()) {
            enrollUser();
        }

        // The future serves as both listener and error listener, so get() either returns the token
        // or throws with the VolleyError as cause.
        RequestFuture<TokenResponse> future = RequestFuture.newFuture();
        RefreshTokenRequest refreshRequest = new RefreshTokenRequest(clientId, clientSecret, future, future);
        // 2500 ms first timeout, 3 retries, multiplier 1.0: Volley adds the timeout to itself each
        // retry, so attempts wait 2.5 s, 5 s, 10 s and 20 s, about 37.5 s in all.
        refreshRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(refreshRequest);

        TokenResponse tokenResponse;
        try {
            tokenResponse = future.get();
        } catch (InterruptedException | ExecutionException e) {
            // An InterruptedException has no VolleyError cause and falls through to the return.
            if (e.getCause() instanceof VolleyError) {
                VolleyError error = (VolleyError) e.getCause();
                /** Handle server-side and authentication failures. */
                if (NetworkErrorHelper.isServerOrAuthError(error)) {
                    // Only server and auth failures are logged; other Volley errors return
                    // silently.
                    Log.e("BlurryE", NetworkErrorHelper.getErrorMessage(error));
                }
            }
            /** Else: nothing special to do with InterruptedException. */
            return;
        }

        // Stored through the static setter, so every later Authorization header reads this token.
        NetworkManager.setAccessToken(tokenResponse.getAccessToken());
        Log.w("BlurryW", "OAuth2 Token Refreshed! Current token expires in " + tokenResponse.getExpiresIn() + "ms.");
    }


    /** Synchronously enrolls this install as a new user, then stores and loads its credentials. */
    private void enrollUser() {
        RequestFuture<EnrollResponse> future = RequestFuture.newFuture();
        requestQueue.add(new EnrollUserRequest(future, future, new EnrollRequest()));
        try {
            EnrollResponse enrolled = future.get();
            AppUtils.setStringPreference(appContext, "com.blurry-app.blurry.SECURE_PREFERENCE_FILE_KEY", "OAUTH_CLIENT_ID", enrolled.getClientId());
            AppUtils.setStringPreference(appContext, "com.blurry-app.blurry.SECURE_PREFERENCE_FILE_KEY", "OAUTH_CLIENT_SECRET", enrolled.getClientSecret());
            AppUtils.setStringPreference(appContext, "com.blurry-app.blurry.SECURE_PREFERENCE_FILE_KEY", "USER_ID", enrolled.getUserId());
            loadCredentials();
        } catch (InterruptedException | ExecutionException e) {
            Log.e("BlurryE", "Failed to enroll the user: " + e.getMessage());
        }
    }


    //////////////////////////////////////////////
    /////////// CONVENIENCE METHODS //////////////
    //////////////////////////////////////////////

    public RequestQueue getRequestQueue() {
        // Lazy, so the constructor and later callers share one queue.
        if (requestQueue == null) {
            /** getApplicationContext() is key, it keeps us from leaking the Activity or BroadcastReceiver
             * if someone passes one in. */
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    /** Adds the specified request to the global queue. */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getUserId() { return this.userId; }

    public boolean loadCredentials() {
        // All three values come from the same preference file; any of them may be null if never
        // stored.
        clientId = AppUtils.getStringPreference(appContext, "com.blurry-app.blurry.SECURE_PREFERENCE_FILE_KEY", "OAUTH_CLIENT_ID");
        clientSecret = AppUtils.getStringPreference(appContext, "com.blurry-app.blurry.SECURE_PREFERENCE_FILE_KEY", "OAUTH_CLIENT_SECRET");
        userId = AppUtils.getStringPreference(appContext, "com.blurry-app.blurry.SECURE_PREFERENCE_FILE_KEY", "USER_ID");

        /** Identify the user to the error reporting client by the client ID. */
        if (clientId != null) {
            // Reported even when the secret or user ID is missing.
            Sentry.getStoredClient().getContext().setUser(new User(clientId, null, null, null));
        }

        // True only when all three values are present.
        return clientId != null && clientSecret != null && userId != null;
    }
}
