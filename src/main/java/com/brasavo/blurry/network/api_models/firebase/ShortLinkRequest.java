/*
 * Top-level object pairing a DynamicLinkInfo with a Suffix. Callers set both parts and then
 * compare or print the whole, with equality and hashing delegated to the two nested objects.
 */
package com.brasavo.blurry.network.api_models.firebase;

import java.util.Objects;

public class ShortLinkRequest {

    private DynamicLinkInfo dynamicLinkInfo;

    private Suffix suffix;

    /**
     * Stores the reference, so mutating the DynamicLinkInfo afterwards also changes this object's
     * equality and hash.
     */
    public void setDynamicLinkInfo(DynamicLinkInfo dynamicLinkInfo) {
        this.dynamicLinkInfo = dynamicLinkInfo;
    }

    public void setSuffix(Suffix suffix) {
        this.suffix = suffix;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShortLinkRequest that = (ShortLinkRequest) o;
        return Objects.equals(dynamicLinkInfo, that.dynamicLinkInfo)
                && Objects.equals(suffix, that.suffix);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dynamicLinkInfo, suffix);
    }

    @Override
    public String toString() {
        return "ShortLinkRequest{" +
                "dynamicLinkInfo=" + dynamicLinkInfo +
                ", suffix=" + suffix +
                '}';
    }

}
