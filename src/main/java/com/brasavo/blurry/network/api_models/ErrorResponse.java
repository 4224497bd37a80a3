package com.brasavo.blurry.network.api_models;

/**
 * The body the server sends with an error status.
 */
public class ErrorResponse {

    private int errorCode;

    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
