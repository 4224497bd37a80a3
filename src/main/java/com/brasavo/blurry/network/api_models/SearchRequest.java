package com.brasavo.blurry.network.api_models;

/**
 * The body of a Group search. It sets no filter yet, so every public Group matches.
 */
public class SearchRequest {
}
