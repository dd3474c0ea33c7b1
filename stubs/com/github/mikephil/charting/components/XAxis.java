// Stand-in for MPAndroidChart's x axis (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition {
        BOTTOM
    }

    private float textSize = 10f;
    private int labelsToSkip;

    /** The stand-in draws no grid. */
    public void setDrawGridLines(boolean drawGridLines) {
    }

    /** The stand-in always draws the labels under the bars. */
    public void setPosition(XAxisPosition position) {
    }

    /** In dp. */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }

    /** 0 draws every label, 1 every second one, and so on. */
    public void setLabelsToSkip(int labelsToSkip) {
        this.labelsToSkip = labelsToSkip;
    }

    public int getLabelsToSkip() {
        return labelsToSkip;
    }
}
