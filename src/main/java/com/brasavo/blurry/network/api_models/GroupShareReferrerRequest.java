package com.brasavo.blurry.network.api_models;

/**
 * The body that reports a consumed share link. It carries no field yet.
 */
public class GroupShareReferrerRequest {
}
