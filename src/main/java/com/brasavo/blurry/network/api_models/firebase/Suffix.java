/*
 * Wraps one option string and gives it value equality. The two constants are ready-made option
 * values for callers to pass to setOption.
 */
package com.brasavo.blurry.network.api_models.firebase;

import java.util.Objects;

public class Suffix {

    public static final String UNGUESSABLE = "UNGUESSABLE";
    public static final String SHORT = "SHORT";

    private String option;

    /**
     * Accepts any string, not just UNGUESSABLE or SHORT, because nothing ties the field to the
     * constants.
     */
    public void setOption(String option) {
        this.option = option;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Suffix suffix = (Suffix) o;
        // Compares option by content, so a Suffix set from the SHORT constant equals one set from
        // an equal string built elsewhere.
        return Objects.equals(option, suffix.option);
    }

    @Override
    public int hashCode() {
        return Objects.hash(option);
    }

    @Override
    public String toString() {
        return "Suffix{" +
                "option='" + option + '\'' +
                '}';
    }

}
