package com.brasavo.blurry.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Base class for other API request classes to extend. Provides shared code.
 * Note: since this class extends Request, using AuthenticatedRequest automatically extends it.
 * @param <T> The type of object that the API response will be deserialized into.
 */
abstract class ApiRequest<T> extends Request<T> {

    /**
     * The quoted 'Z' names UTC, so dates are read and written in UTC and not the device's zone.
     * Subclasses reuse this instance to serialize their request bodies.
     */
    final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
        private final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            out.value(format.format(value));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            try {
                return format.parse(in.nextString());
            } catch (ParseException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }.nullSafe()).create();
    /** Used when the response is described by a generic Type rather than a Class. */
    private final Type responseType;
    private final Class<T> responseClass;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    /**
     * Prepends the base URL, so url must be a path starting with "/", as in "/user/enroll". The
     * system property blurry.api.url, when set, replaces the base URL.
     */
    ApiRequest(int method, String url, Class<T> responseClass, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, System.getProperty("blurry.api.url", "https://api.service.example") + url, errorListener);
        this.responseType = null;
        this.responseClass = responseClass;
        this.headers = defaultHeaders();
        this.listener = listener;
    }

    /**
     * Uses url unchanged; the boolean only tells this overload apart from the one above.
     */
    ApiRequest(int method, String url, Class<T> responseClass, Response.Listener<T> listener, Response.ErrorListener errorListener, boolean prependBaseUrl) {
        super(method, url, errorListener);
        this.responseType = null;
        this.responseClass = responseClass;
        this.headers = defaultHeaders();
        this.listener = listener;
    }

    /**
     * For generic results such as lists, which a Class cannot express. When set, responseType wins
     * over responseClass during parsing.
     */
    ApiRequest(int method, String url, Type responseType, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, System.getProperty("blurry.api.url", "https://api.service.example") + url, errorListener);
        this.responseType = responseType;
        this.responseClass = null;
        this.headers = defaultHeaders();
        this.listener = listener;
    }

    /**
     * Called from the constructors after super(), so getMethod() already returns the given method.
     * POST and PUT get no Content-Type here; their type comes from getBodyContentType().
     */
    private Map<String, String> defaultHeaders() {
        Map<String, String> headers = new HashMap<>();

        if (getMethod() != Method.POST && getMethod() != Method.PUT) {
            headers.put("Content-Type", "application/json;charset=utf-8");
        }

        return headers;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The constructors always set headers, so every call returns the same mutable map, which
        // AuthenticatedRequest writes into.
        if (headers != null) {
            return headers;
        }
        else return super.getHeaders();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // JSON is UTF-8 when the response names no charset.
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // An empty body deserializes to null, which is what Void listeners receive.
            return Response.success(responseType != null ?
                            gson.<T>fromJson(jsonString, responseType) :
                            gson.fromJson(jsonString, responseClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException | IllegalStateException e) {
            return Response.error(new ParseError(e));
        }
    }
}
