// Stand-in for MPAndroidChart's pie data set (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /** The stand-in draws slices without gaps. */
    public void setSliceSpace(float sliceSpace) {
    }

    /** The stand-in highlights nothing. */
    public void setSelectionShift(float selectionShift) {
    }
}
