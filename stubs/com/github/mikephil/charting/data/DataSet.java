// Stand-in for MPAndroidChart's data set base (not served by any registry here): the entries and colours both data sets share.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    private final List<T> yVals;
    private List<Integer> colors = new ArrayList<Integer>();

    /**
     * Drops the label, which MPAndroidChart keeps for the legend.
     */
    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
        colors.add(Color.rgb(140, 234, 255));
    }

    public int getEntryCount() {
        return yVals.size();
    }

    public T getEntryForIndex(int index) {
        return yVals.get(index);
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setColor(int color) {
        colors = new ArrayList<Integer>();
        colors.add(color);
    }

    public int getColor() {
        return colors.get(0);
    }

    /** Colours repeat when there are more entries than colours. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }
}
