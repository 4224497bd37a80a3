package com.web.clock;

import java.util.Date;

/**
 * Lets code read the time through this interface instead of calling the system directly.
 */
public interface Clock {

    /**
     * Current time in millis.
     */
    long getMillis();

    /**
     * Current time as date.
     */
    Date getDate();
}
