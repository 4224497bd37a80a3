/*
 * Declares one no-argument callback that signals an action has completed.
 */
package com.brasavo.blurry;

interface ActionCallback {

    void onCompleted();
}
