package com.brasavo.blurry.network.api_models;

/**
 * The body of an enroll request. A new user sends nothing yet.
 */
public class EnrollRequest {
}
