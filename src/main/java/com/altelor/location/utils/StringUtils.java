/*
 * Null-tolerant string checks plus removal of zeros after a decimal point.
 */
package com.altelor.location.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls count as equal; one null never equals a non-null.
        return a == null ? b == null : a.equals(b);
    }

    /** Drops trailing zeros of a decimal number and a trailing dot: "12.50" -> "12.5", "3.0" -> "3". */
    public static String subZeroAndDot(String s) {
        // Needs a dot past index 0, so "100" keeps its zeros and ".50" is left as is; null s
        // throws.
        if (s.indexOf('.') > 0) {
            s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return s;
    }
}
