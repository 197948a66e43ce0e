// A small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
// project. It holds only the members that linechartActivity and MyMarkerView use.
package com.github.mikephil.charting.data;

/**
 * A point with high, low, open and close values. Its y value is the middle of high and low.
 */
public class CandleEntry extends Entry {
    private float high;

    public CandleEntry(float x, float high, float low, float open, float close) {
        super(x, (high + low) / 2f);
        this.high = high;
    }

    public float getHigh() {
        return high;
    }
}
