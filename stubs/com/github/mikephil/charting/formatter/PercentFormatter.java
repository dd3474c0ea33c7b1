// Stand-in for MPAndroidChart's percent formatter (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.formatter;

/** The stand-in charts draw no value labels, so nothing is formatted. */
public class PercentFormatter {
}
