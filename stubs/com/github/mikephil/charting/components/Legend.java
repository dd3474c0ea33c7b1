// Stand-in for MPAndroidChart's legend (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.components;

/** The stand-in charts draw no legend; the flag is kept. */
public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
