/*
 * Holds two nested analytics objects and gives them value equality. Two instances are equal when
 * each pair of nested objects is equal by its own equals, or both are null. hashCode and toString
 * use the same two fields in the same order.
 */
package com.brasavo.blurry.network.api_models.firebase;

import java.util.Objects;

public class AnalyticsInfo {

    private ItunesConnectAnalytics itunesConnectAnalytics;

    private GooglePlayAnalytics googlePlayAnalytics;

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnalyticsInfo analyticsInfo = (AnalyticsInfo) o;
        // Objects.equals counts two nulls as a match, so two freshly created instances are equal.
        return Objects.equals(itunesConnectAnalytics, analyticsInfo.itunesConnectAnalytics)
                && Objects.equals(googlePlayAnalytics, analyticsInfo.googlePlayAnalytics);
    }

    @Override
    public int hashCode() {
        return Objects.hash(itunesConnectAnalytics, googlePlayAnalytics);
    }

    @Override
    public String toString() {
        return "AnalyticsInfo{" +
                "itunesConnectAnalytics=" + itunesConnectAnalytics +
                ", googlePlayAnalytics=" + googlePlayAnalytics +
                '}';
    }

}
