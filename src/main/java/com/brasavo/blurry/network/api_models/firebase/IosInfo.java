/*
 * Holds six string settings for iOS and iPad targets, with setters for only the app store id and
 * the bundle id. The custom scheme, the iPad bundle id and both fallback links are read by equals,
 * hashCode and toString but never assigned in this class. Every value is an opaque string whose
 * format is never checked.
 */
package com.brasavo.blurry.network.api_models.firebase;

import java.util.Objects;

public class IosInfo {

    private String iosCustomScheme;

    private String iosIpadBundleId;

    private String iosAppStoreId;

    private String iosBundleId;

    private String iosFallbackLink;

    private String iosIpadFallbackLink;

    /**
     * The store id is kept as text, so leading zeros or non-digit input pass through unchanged.
     */
    public void setIosAppStoreId(String iosAppStoreId) {
        this.iosAppStoreId = iosAppStoreId;
    }

    public void setIosBundleId(String iosBundleId) {
        this.iosBundleId = iosBundleId;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IosInfo iosInfo = (IosInfo) o;
        // Checks the fields in the same order hashCode hashes them, and each pair goes through
        // Objects.equals so that nulls compare equal.
        return Objects.equals(iosCustomScheme, iosInfo.iosCustomScheme) && Objects.equals(iosIpadBundleId,
                iosInfo.iosIpadBundleId)
                && Objects.equals(iosAppStoreId, iosInfo.iosAppStoreId)
                && Objects.equals(iosBundleId, iosInfo.iosBundleId)
                && Objects.equals(iosFallbackLink, iosInfo.iosFallbackLink)
                && Objects.equals(iosIpadFallbackLink, iosInfo.iosIpadFallbackLink);
    }

    @Override
    public int hashCode() {
        return Objects.hash(iosCustomScheme, iosIpadBundleId, iosAppStoreId, iosBundleId, iosFallbackLink,
                iosIpadFallbackLink);
    }

    @Override
    public String toString() {
        // A null field prints as 'null' inside quotes, the same as the text null would.
        return "IosInfo{" +
                "iosCustomScheme='" + iosCustomScheme + '\'' +
                ", iosIpadBundleId='" + iosIpadBundleId + '\'' +
                ", iosAppStoreId='" + iosAppStoreId + '\'' +
                ", iosBundleId='" + iosBundleId + '\'' +
                ", iosFallbackLink='" + iosFallbackLink + '\'' +
                ", iosIpadFallbackLink='" + iosIpadFallbackLink + '\'' +
                '}';
    }

}
