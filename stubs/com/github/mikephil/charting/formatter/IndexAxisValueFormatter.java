// A small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
// project. It holds only the members that linechartActivity and MyMarkerView use.
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Axis labels taken from a list by the rounded x value, e.g. x 2 shows the third label. x values
 * outside the list show "".
 */
public class IndexAxisValueFormatter {
    private List<String> values;

    public IndexAxisValueFormatter(Collection<String> values) {
        this.values = new ArrayList<String>(values);
    }

    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (index < 0 || index >= values.size()) {
            return "";
        }
        return values.get(index);
    }
}
