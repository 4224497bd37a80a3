/*
 * Clock backed by the system wall clock; each method reads the current time again on every call.
 */
package com.web.clock;

import java.util.Date;

/**
 * Uses system time.
 */
public class SystemClock implements Clock {

    @Override
    public long getMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public Date getDate() {
        return new Date();
    }
}
