// Stand-in for MPAndroidChart's percent formatter (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Formats 12.345 as "12.3 %". */
public class PercentFormatter {

    private final DecimalFormat format = new DecimalFormat("0.0");

    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
