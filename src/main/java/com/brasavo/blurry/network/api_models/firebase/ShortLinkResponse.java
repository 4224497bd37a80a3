/*
 * Holds a short link and a preview link and exposes only the short link through a getter.
 * Equality, hashing and toString cover both fields.
 */
package com.brasavo.blurry.network.api_models.firebase;

import java.util.Objects;

public class ShortLinkResponse {

    private String shortLink;

    private String previewLink;

    /**
     * Returns null until the field is assigned, since no constructor or setter in this class sets
     * it.
     */
    public String getShortLink() {
        return shortLink;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShortLinkResponse that = (ShortLinkResponse) o;
        return Objects.equals(shortLink, that.shortLink) && Objects.equals(previewLink,
                that.previewLink);
    }

    @Override
    public int hashCode() {
        return Objects.hash(shortLink, previewLink);
    }

    @Override
    public String toString() {
        return "ShortLinkResponse{" +
                "shortLink='" + shortLink + '\'' +
                ", previewLink='" + previewLink + '\'' +
                '}';
    }

}
