// Stand-in for MPAndroidChart's chart entry (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Bitmap;

public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }

    /** The stand-in charts draw no icons. */
    public void setIcon(Bitmap icon) {
    }
}
