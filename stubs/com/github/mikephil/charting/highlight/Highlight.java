// A small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
// project. It holds only the members that linechartActivity and MyMarkerView use.
package com.github.mikephil.charting.highlight;

/**
 * The selected point: its x and y values and the index of its line in the chart data.
 */
public class Highlight {
    private float x;
    private float y;
    private int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
