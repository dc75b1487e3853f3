/*
 * Checks two formatting helpers. The first turns a byte count into size text, and its flag picks
 * decimal steps of 1000 over binary steps of 1024. The second pads a string to two digits.
 */
package com.eltemex.artsapps.hdvideoplayer.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatUtilsTest {

    @Test
    public void formatsSizesInBinaryOrDecimalUnits() {
        // Below one step the count stays in whole bytes, and 1023 is the largest such count in
        // binary. From one step up, the text has one decimal in the next unit, so 1024 binary
        // gives 1.0 KB.
        assertEquals("0 B", FormatUtils.formatSize(0, false));
        assertEquals("1023 B", FormatUtils.formatSize(1023, false));
        assertEquals("1.0 KB", FormatUtils.formatSize(1024, false));
        assertEquals("1.0 MB", FormatUtils.formatSize(1L << 20, false));
        assertEquals("5.0 GB", FormatUtils.formatSize(5L << 30, false));
        // With the flag set, 1000 already reaches a step and gives 1.0 KB, while the same 1000 in
        // binary stays 1000 B.
        assertEquals("1.0 KB", FormatUtils.formatSize(1000, true));
        assertEquals("1000 B", FormatUtils.formatSize(1000, false));
    }

    @Test
    public void padsToTwoDigits() {
        // Only strings shorter than two characters gain a leading zero; longer ones such as 3600
        // pass unchanged.
        assertEquals("07", FormatUtils.pad("7"));
        assertEquals("42", FormatUtils.pad("42"));
        assertEquals("3600", FormatUtils.pad("3600"));
    }
}
