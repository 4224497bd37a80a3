package com.brasavo.blurry.network;

import com.android.volley.Response;
import com.brasavo.blurry.network.api_models.firebase.ShortLinkRequest;
import com.brasavo.blurry.network.api_models.firebase.ShortLinkResponse;

/**
 * Extends ApiRequest directly, so no Authorization header is added and no token refresh can start.
 */
public class CreateShortLinkRequest extends ApiRequest<ShortLinkResponse> {

    private ShortLinkRequest request;

    public CreateShortLinkRequest(Response.Listener<ShortLinkResponse> listener, Response.ErrorListener errorListener, ShortLinkRequest request) {
        // false picks the constructor that keeps this full URL without the base prefix. The system
        // property blurry.shortlink.host, when set, replaces the host.
        super(Method.POST, System.getProperty("blurry.shortlink.host", "https://firebasedynamiclinks.googleapis.com") + "/v1/shortLinks?key=YOUR_FIREBASE_API_KEY",
                ShortLinkResponse.class, listener, errorListener, false);
        this.request = request;
    }

    @Override
    public byte[] getBody() {
        String stringBody = gson.toJson(request);
        // getBytes() uses the platform default charset, UTF-8 on Android.
        return stringBody.getBytes();
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }
}
