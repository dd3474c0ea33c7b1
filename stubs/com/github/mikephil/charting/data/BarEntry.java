// Stand-in for MPAndroidChart's bar entry (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
