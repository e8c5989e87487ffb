/*
 * Orders two version strings numerically, returning negative, zero or positive as current is lower
 * than, equal to or higher than saved.
 */
package com.zenleren.brushface.util;

public class VersionUtil {

    // Compares dotted versions part by part as numbers; a missing or empty part counts as 0.
    public static int compareVersion(String current, String saved) {
        // Null acts as no parts; 2.0 against 2 compares equal, and 1.10 beats 1.9.
        String[] a = current == null ? new String[0] : current.split("\\.");
        String[] b = saved == null ? new String[0] : saved.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = Long.compare(part(a, i), part(b, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        // Keeps leading digits only: 3beta reads 3 and beta reads 0.
        String digits = parts[i].trim().replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
