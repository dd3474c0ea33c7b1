// Stand-in for MPAndroidChart's legend (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.components;

/** The stand-in charts draw no legend. */
public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
