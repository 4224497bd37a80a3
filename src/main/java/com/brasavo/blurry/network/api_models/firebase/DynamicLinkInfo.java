/*
 * Gathers the whole link description: Android and iOS settings, navigation, social preview tags,
 * analytics, and the link and domain strings. Callers fill it through the setters, which cover
 * every field except analyticsInfo, and then compare or print it as one unit. equals, hashCode and
 * toString recurse into the nested objects' own implementations, so a change to any nested class's
 * equality carries through here.
 */
package com.brasavo.blurry.network.api_models.firebase;

import java.util.Objects;

public class DynamicLinkInfo {

    private AndroidInfo androidInfo;

    private NavigationInfo navigationInfo;

    private String link;

    private IosInfo iosInfo;

    private SocialMetaTagInfo socialMetaTagInfo;

    private AnalyticsInfo analyticsInfo;

    private String dynamicLinkDomain;

    /**
     * Only the reference is stored, so later changes to the passed AndroidInfo show up in this
     * object's equals and hashCode.
     */
    public void setAndroidInfo(AndroidInfo androidInfo) {
        this.androidInfo = androidInfo;
    }

    public void setNavigationInfo(NavigationInfo navigationInfo) {
        this.navigationInfo = navigationInfo;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setIosInfo(IosInfo iosInfo) {
        this.iosInfo = iosInfo;
    }

    public void setSocialMetaTagInfo(SocialMetaTagInfo socialMetaTagInfo) {
        this.socialMetaTagInfo = socialMetaTagInfo;
    }

    public void setDynamicLinkDomain(String dynamicLinkDomain) {
        this.dynamicLinkDomain = dynamicLinkDomain;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DynamicLinkInfo that = (DynamicLinkInfo) o;
        // Seven fields are compared, and the nested ones use their own classes' equals. Two
        // instances built from distinct but equal sub-objects therefore compare equal.
        return Objects.equals(androidInfo, that.androidInfo)
                && Objects.equals(navigationInfo, that.navigationInfo)
                && Objects.equals(link, that.link) &&
                Objects.equals(iosInfo, that.iosInfo)
                && Objects.equals(socialMetaTagInfo, that.socialMetaTagInfo)
                && Objects.equals(analyticsInfo, that.analyticsInfo)
                && Objects.equals(dynamicLinkDomain, that.dynamicLinkDomain);
    }

    @Override
    public int hashCode() {
        // The hash depends on mutable fields. Calling any setter after an instance is placed in a
        // HashSet, or used as a HashMap key, leaves it in the wrong bucket.
        return Objects.hash(androidInfo, navigationInfo, link, iosInfo, socialMetaTagInfo, analyticsInfo,
                dynamicLinkDomain);
    }

    @Override
    public String toString() {
        return "DynamicLinkInfo{" +
                "androidInfo=" + androidInfo +
                ", navigationInfo=" + navigationInfo +
                ", link='" + link + '\'' +
                ", iosInfo=" + iosInfo +
                ", socialMetaTagInfo=" + socialMetaTagInfo +
                ", analyticsInfo=" + analyticsInfo +
                ", dynamicLinkDomain='" + dynamicLinkDomain + '\'' +
                '}';
    }

}
