// Stand-in for MPAndroidChart's chart entry (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Bitmap;

public class Entry {

    private final float val;
    private final int xIndex;
    private Bitmap icon;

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

    /** Kept only; the stand-in charts draw no icons. */
    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
