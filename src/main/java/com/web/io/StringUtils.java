/*
 * Static helpers that parse numbers with a fallback for null or empty text, and that shorten long
 * text.
 */
package com.web.io;

public final class StringUtils {

    public static Double parseDoubleOr(final String text, final Double defaultValue) {
        // Only null or empty text falls back to the default; any other text that is not a valid
        // number throws NumberFormatException from valueOf.
        return StringUtils.isEmpty(text) ? defaultValue : Double.valueOf(text);
    }

    public static Integer parseIntegerOr(final String text, final Integer defaultValue) {
        return StringUtils.isEmpty(text) ? defaultValue : Integer.valueOf(text);
    }

    public static Long parseLongOr(final String text, final Long defaultValue) {
        return StringUtils.isEmpty(text) ? defaultValue : Long.valueOf(text);
    }

    public static String truncate(final String text, final int truncateAt) {
        String truncatedMessage = text;
        if (text == null) {
            truncatedMessage = null;
        } else if (text.length() > truncateAt) {
            // The result is exactly truncateAt characters long, with the last three being dots:
            // "abcdefgh" at 6 becomes "abc...".
            truncatedMessage = text.substring(0, truncateAt - 3) + "...";
        }

        return truncatedMessage;
    }

    public static boolean isEmpty(final String text) {
        return text == null || text.length() == 0;
    }
}
