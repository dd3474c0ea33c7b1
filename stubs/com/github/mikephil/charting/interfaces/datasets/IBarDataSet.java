// Stand-in for MPAndroidChart's bar data set interface (not served by any registry here): what BarChart draws from.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getColor();
}
