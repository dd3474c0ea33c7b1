// Stand-in for MPAndroidChart's bar data (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Arrays;
import java.util.List;

public class BarData extends ChartData<IBarDataSet> {

    public BarData(List<String> xVals, List<IBarDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public BarData(String[] xVals, List<IBarDataSet> dataSets) {
        this(Arrays.asList(xVals), dataSets);
    }

    /** The stand-in draws no value labels. */
    public void setDrawValues(boolean drawValues) {
    }
}
