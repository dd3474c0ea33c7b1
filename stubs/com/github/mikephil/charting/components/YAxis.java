// Stand-in for MPAndroidChart's y axis (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis {

    private boolean drawLabels = true;
    private YAxisValueFormatter valueFormatter;

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setValueFormatter(YAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /** Uses the formatter when one was set, else the plain number. */
    public String getFormattedLabel(float value) {
        return valueFormatter == null ? String.valueOf(value)
                : valueFormatter.getFormattedValue(value, this);
    }
}
