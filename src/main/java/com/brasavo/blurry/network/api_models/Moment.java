package com.brasavo.blurry.network.api_models;

/**
 * The settings of a Moment: whether it can be viewed again, its type (0 photo, 1 video) and how
 * many seconds it is shown.
 */
public class Moment {

    private boolean repeatable;

    private int momentType;

    private int timeToDisplay;

    public void setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
    }

    public void setMomentType(int momentType) {
        this.momentType = momentType;
    }

    public void setTimeToDisplay(int timeToDisplay) {
        this.timeToDisplay = timeToDisplay;
    }
}
