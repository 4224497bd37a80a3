/*
 * Checks that SystemClock's millis and Date both fall between two readings of the system time
 * taken around them.
 */
package com.web.clock;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SystemClockTest {

    @Test
    public void givesTheCurrentTime() {
        final SystemClock clock = new SystemClock();
        final long before = System.currentTimeMillis();
        final long millis = clock.getMillis();
        final long date = clock.getDate().getTime();
        final long after = System.currentTimeMillis();
        assertTrue(before <= millis && millis <= after);
        assertTrue(before <= date && date <= after);
    }
}
