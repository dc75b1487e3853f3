package com.eltemex.artsapps.hdvideoplayer.Utils;

import java.util.Locale;

/**
 * Text forms of sizes and time parts.
 */
public class FormatUtils {

    /**
     * A byte count as readable text with one decimal, e.g. 1536 gives "1.5 KB". Units step by 1024,
     * or by 1000 when si is true.
     */
    public static String formatSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        double value = bytes;
        int exponent = 0;
        while (value >= unit && exponent < 6) {
            value /= unit;
            exponent++;
        }
        if (exponent == 0) {
            return bytes + " B";
        }
        return String.format(Locale.US, "%.1f %sB", value, "KMGTPE".charAt(exponent - 1));
    }

    /**
     * Pads a number's text to two digits with a leading zero, e.g. "7" gives "07".
     */
    public static String pad(String value) {
        return value.length() < 2 ? "0" + value : value;
    }
}
