package com.brasavo.blurry.network.api_models;

/**
 * The data the server hands the app at start. No field of it is read yet.
 */
public class InitialData {
}
