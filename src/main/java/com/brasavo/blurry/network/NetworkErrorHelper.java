/*
 * Turns a Volley error into a message for logs or users. Server and auth failures read their text
 * from the JSON error body through parseErrorResponse, which logs code, message and HTTP status
 * and reports malformed bodies to Sentry. Other errors use Volley's message or string resources,
 * with fallback text when nothing parses.
 */
package com.brasavo.blurry.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.brasavo.blurry.R;
import com.brasavo.blurry.network.api_models.ErrorResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import io.sentry.Sentry;

import java.nio.charset.StandardCharsets;

public class NetworkErrorHelper {

    /**
     * Returns English text: the server's message when the body parses, otherwise Volley's own
     * message, with a fixed sentence when parsing fails or Volley has no message.
     */
    public static String getErrorMessage(VolleyError error) {
        String errorMessage;
        if (isServerOrAuthError(error)) {
            ErrorResponse errorResponse = parseErrorResponse(error);
            errorMessage = errorResponse != null ? errorResponse.getMessage() : "An unknown network error occurred.";
        }
        else {
            errorMessage = error.getMessage() != null ? error.getMessage() : "An unknown network error occurred.";
        }
        return errorMessage;
    }

    /**
     * Only the server's own message passes through unchanged; other cases pick a string resource:
     * network_error for a NetworkError such as no connection, and unknown_error for the rest, such
     * as a TimeoutError or ParseError.
     */
    public static String getLocalizedErrorMessage(VolleyError error, Context context) {
        String errorMessage;
        if (isServerOrAuthError(error)) {
            ErrorResponse errorResponse = parseErrorResponse(error);
            errorMessage = errorResponse != null ? errorResponse.getMessage() : context.getResources().getString(R.string.unknown_error);
        }
        else {
            errorMessage = isNetworkError(error) ? context.getResources().getString(R.string.network_error) : context.getResources().getString(R.string.unknown_error);
        }
        return errorMessage;
    }

    private static void logServerError(ErrorResponse errorResponse, int statusCode) {
        if (errorResponse != null) {
            Log.w("BlurryW", "###### SERVER ERROR RETURNED ######");
            Log.w("BlurryW", "###### Error Code: " + errorResponse.getErrorCode() + " ######");
            Log.w("BlurryW", "###### Error Message: " + errorResponse.getMessage() + " ######");
            Log.w("BlurryW", "###### HTTP Status Code: " + statusCode + " ######");
            Log.w("BlurryW", "###### END SERVER ERROR RETURNED ######");
        }
    }

    /**
     * Public because NetworkManager uses it to decide whether a failed token refresh has a server
     * message worth logging.
     */
    public static boolean isServerOrAuthError(VolleyError error) {
        return (error instanceof ServerError || error instanceof AuthFailureError);
    }

    private static boolean isNetworkError(VolleyError error) {
        return (error instanceof NetworkError);
    }

    /**
     * Returns null for a malformed or empty body; with no body it returns a fresh ErrorResponse
     * and logs nothing.
     */
    private static ErrorResponse parseErrorResponse(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        Gson gson = new Gson();
        ErrorResponse errorResponse = new ErrorResponse();
        int statusCode = response.statusCode;
        if (response.data != null) {
            // Decoded as UTF-8 whatever charset the headers name, unlike ApiRequest's success
            // path.
            String jsonBody = new String(response.data, StandardCharsets.UTF_8);

            /** Attempt to deserialize the server's error response. */
            try {
                errorResponse = gson.fromJson(jsonBody, ErrorResponse.class);
            } catch (JsonSyntaxException e) {
                // A body that isn't valid JSON for ErrorResponse is logged and sent to Sentry;
                // returning null makes the callers fall back to their default message.
                Log.e("BlurryE", "The server returned malformed ErrorResponse! Msg: " + e.getMessage());
                Sentry.capture(e);
                return null;
            }
            // Empty text parses to null.
            if (errorResponse == null) {
                return null;
            }

            // When the body parses but yields no message, the raw body text stands in, so the
            // caller still shows what the server sent.
            if (errorResponse.getMessage() == null) {
                errorResponse.setMessage(jsonBody);
            }

            logServerError(errorResponse, statusCode);
        }
        return errorResponse;
    }
}
