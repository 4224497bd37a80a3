/*
 * Carries four string settings for an Android target, and only the package name and the minimum
 * version code can be set from outside. Equality, hashing and toString cover all four fields, so
 * the two link fields take part in every comparison even though the setters never touch them.
 */
package com.brasavo.blurry.network.api_models.firebase;

import java.util.Objects;

public class AndroidInfo {

    private String androidPackageName;

    private String androidMinPackageVersionCode;

    private String androidFallbackLink;

    private String androidLink;

    public void setAndroidPackageName(String androidPackageName) {
        this.androidPackageName = androidPackageName;
    }

    /**
     * The version code is kept as a String: nothing parses or range-checks it, and whatever text
     * is passed is stored and compared as is.
     */
    public void setAndroidMinPackageVersionCode(String androidMinPackageVersionCode) {
        this.androidMinPackageVersionCode = androidMinPackageVersionCode;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AndroidInfo that = (AndroidInfo) o;
        // Each field is compared with Objects.equals, so null matches null and a null never
        // matches a non-null value.
        return Objects.equals(androidPackageName, that.androidPackageName)
                && Objects.equals(androidMinPackageVersionCode, that.androidMinPackageVersionCode)
                && Objects.equals(androidFallbackLink, that.androidFallbackLink)
                && Objects.equals(androidLink, that.androidLink);
    }

    @Override
    public int hashCode() {
        return Objects.hash(androidPackageName, androidMinPackageVersionCode, androidFallbackLink, androidLink);
    }

    @Override
    public String toString() {
        // Each string is wrapped in single quotes, so a null field prints as 'null' and looks the
        // same as the literal text null.
        return "AndroidInfo{" +
                "androidPackageName='" + androidPackageName + '\'' +
                ", androidMinPackageVersionCode='" + androidMinPackageVersionCode + '\'' +
                ", androidFallbackLink='" + androidFallbackLink + '\'' +
                ", androidLink='" + androidLink + '\'' +
                '}';
    }

}
