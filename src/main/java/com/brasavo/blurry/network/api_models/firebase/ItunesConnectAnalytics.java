/*
 * Four short-named string fields with value equality. equals compares them pairwise with
 * Objects.equals, hashCode hashes the same four, and toString quotes each one. No code in this
 * class assigns them, so new instances start all null and are equal to each other.
 */
package com.brasavo.blurry.network.api_models.firebase;

import java.util.Objects;

public class ItunesConnectAnalytics {

    private String mt;

    private String pt;

    private String at;

    private String ct;

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ItunesConnectAnalytics that = (ItunesConnectAnalytics) o;
        return Objects.equals(mt, that.mt) && Objects.equals(pt,
                that.pt) && Objects.equals(at, that.at)
                && Objects.equals(ct, that.ct);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mt, pt, at, ct);
    }

    @Override
    public String toString() {
        return "ItunesConnectAnalytics{" +
                "mt='" + mt + '\'' +
                ", pt='" + pt + '\'' +
                ", at='" + at + '\'' +
                ", ct='" + ct + '\'' +
                '}';
    }

}
