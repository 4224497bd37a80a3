/*
 * Three strings for social previews: a description, an image link and a title. Only the
 * description and title have setters, yet the image link is still compared, hashed and printed, so
 * it stays null as far as this class goes.
 */
package com.brasavo.blurry.network.api_models.firebase;

import java.util.Objects;

public class SocialMetaTagInfo {

    private String socialDescription;

    private String socialImageLink;

    private String socialTitle;

    public void setSocialDescription(String socialDescription) {
        this.socialDescription = socialDescription;
    }

    public void setSocialTitle(String socialTitle) {
        this.socialTitle = socialTitle;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SocialMetaTagInfo that = (SocialMetaTagInfo) o;
        // Two instances that differ only in the image link are unequal, even though no setter here
        // can give it a value.
        return Objects.equals(socialDescription, that.socialDescription)
                && Objects.equals(socialImageLink, that.socialImageLink)
                && Objects.equals(socialTitle, that.socialTitle);
    }

    @Override
    public int hashCode() {
        return Objects.hash(socialDescription, socialImageLink, socialTitle);
    }

    @Override
    public String toString() {
        // Prints description, image link and title in field order, each quoted, so a null field
        // prints as 'null'.
        return "SocialMetaTagInfo{" +
                "socialDescription='" + socialDescription + '\'' +
                ", socialImageLink='" + socialImageLink + '\'' +
                ", socialTitle='" + socialTitle + '\'' +
                '}';
    }

}
