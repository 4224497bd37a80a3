/*
 * Checks that the StringUtils parse helpers return the default for null or empty text, parse valid
 * numbers and throw on anything else. It also checks that truncate shortens long text to the limit
 * including "...".
 */
package com.web.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void parseOrGivesTheDefaultForEmptyTextAndParsesNumbers() {
        // Both null and "" give the default.
        assertEquals(Integer.valueOf(7), StringUtils.parseIntegerOr(null, 7));
        assertEquals(Long.valueOf(7), StringUtils.parseLongOr("", 7L));
        assertEquals(Double.valueOf(7), StringUtils.parseDoubleOr("", 7.0));
        assertEquals(Integer.valueOf(-3), StringUtils.parseIntegerOr("-3", 7));
        assertEquals(Long.valueOf(12345678901L), StringUtils.parseLongOr("12345678901", 7L));
        assertEquals(Double.valueOf(2.5), StringUtils.parseDoubleOr("2.5", 7.0));
    }

    @Test
    public void parseOrThrowsOnNonNumbers() {
        assertThrows(NumberFormatException.class, () -> StringUtils.parseIntegerOr("x", 7));
        // A decimal is not a valid long, so this throws instead of falling back to the default.
        assertThrows(NumberFormatException.class, () -> StringUtils.parseLongOr("1.5", 7L));
        assertThrows(NumberFormatException.class, () -> StringUtils.parseDoubleOr("abc", 7.0));
    }

    @Test
    public void truncateShortensLongTextEndingInDots() {
        // The limit of 8 includes the dots: 5 characters plus "..." for a 10-character input.
        assertEquals("abcde...", StringUtils.truncate("abcdefghij", 8));
        assertEquals("abcdefgh", StringUtils.truncate("abcdefgh", 8));
        assertNull(StringUtils.truncate(null, 8));
    }
}
