/*
 * Holds six string fields, five utm-named values and gclid, with value-based equality, hashing and
 * string form. Nothing in the class assigns them, so a new instance holds six nulls.
 */
package com.brasavo.blurry.network.api_models.firebase;

import java.util.Objects;

public class GooglePlayAnalytics {

    private String utmContent;

    private String gclid;

    private String utmTerm;

    private String utmMedium;

    private String utmCampaign;

    private String utmSource;

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GooglePlayAnalytics that = (GooglePlayAnalytics) o;
        // All six fields must match by Objects.equals, so two new instances are equal because
        // every field is null on both.
        return Objects.equals(utmContent, that.utmContent)
                && Objects.equals(gclid, that.gclid)
                && Objects.equals(utmTerm, that.utmTerm)
                && Objects.equals(utmMedium, that.utmMedium)
                && Objects.equals(utmCampaign, that.utmCampaign)
                && Objects.equals(utmSource, that.utmSource);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields in the same order as equals, which keeps equal objects at
        // equal hash codes.
        return Objects.hash(utmContent, gclid, utmTerm, utmMedium, utmCampaign, utmSource);
    }

    @Override
    public String toString() {
        return "GooglePlayAnalytics{" +
                "utmContent='" + utmContent + '\'' +
                ", gclid='" + gclid + '\'' +
                ", utmTerm='" + utmTerm + '\'' +
                ", utmMedium='" + utmMedium + '\'' +
                ", utmCampaign='" + utmCampaign + '\'' +
                ", utmSource='" + utmSource + '\'' +
                '}';
    }

}
