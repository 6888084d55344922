/** Stand-in for KJFrame's StringUtils: emptiness checks and lenient string-to-number conversions. */
package org.kymjs.kjframe.utils;

public final class StringUtils {
    private StringUtils() {
    }

    /** isEmpty(input): true for null and for text made only of blanks (space, tab, CR, LF). */
    public static boolean a(CharSequence input) {
        if (input == null || input.length() == 0) {
            return true;
        }
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmpty(CharSequence input) {
        return a(input);
    }

    /** toInt(obj): the integer that obj's text holds, or 0 when obj is null or not an integer. */
    public static int a(Object obj) {
        if (obj == null) {
            return 0;
        }
        try {
            return Integer.parseInt(obj.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int toInt(Object obj) {
        return a(obj);
    }

    /** toLong(text): the long that text holds, or 0. */
    public static long toLong(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** toDouble(text): the number that text holds, or 0. */
    public static double d(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** toBool(text): true only for "true" in any case. */
    public static boolean e(String text) {
        return text != null && Boolean.parseBoolean(text.trim());
    }
}
