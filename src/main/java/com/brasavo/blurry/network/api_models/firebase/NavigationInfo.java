/*
 * Wraps a single boolean flag with a setter and value-based equality, hashing and printing.
 */
package com.brasavo.blurry.network.api_models.firebase;

import java.util.Objects;

public class NavigationInfo {

    private boolean enableForcedRedirect;

    public void setEnableForcedRedirect(boolean enableForcedRedirect) {
        this.enableForcedRedirect = enableForcedRedirect;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NavigationInfo that = (NavigationInfo) o;
        // Objects.equals autoboxes both booleans to Boolean before comparing, which gives the same
        // result as ==. The default false on both sides counts as equal.
        return Objects.equals(enableForcedRedirect, that.enableForcedRedirect);
    }

    @Override
    public int hashCode() {
        return Objects.hash(enableForcedRedirect);
    }

    @Override
    public String toString() {
        // The boolean is printed inside quotes, for example enableForcedRedirect='false', matching
        // the string fields elsewhere.
        return "NavigationInfo{" +
                "enableForcedRedirect='" + enableForcedRedirect + '\'' +
                '}';
    }

}
