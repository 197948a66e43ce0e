// A small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
// project. It holds only the members that linechartActivity and MyMarkerView use.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

/**
 * The labels under a LineChart. Without a formatter an entry's label is its x value as a whole
 * number.
 */
public class XAxis {
    private IndexAxisValueFormatter valueFormatter;
    private boolean drawLabels = true;

    public void setValueFormatter(IndexAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IndexAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    /**
     * The label drawn for the x value x.
     */
    public String getFormattedLabel(float x) {
        if (valueFormatter == null) {
            return String.valueOf(Math.round(x));
        }
        return valueFormatter.getFormattedValue(x);
    }
}
