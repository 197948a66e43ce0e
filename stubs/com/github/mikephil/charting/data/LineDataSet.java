// A small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
// project. It holds only the members that linechartActivity and MyMarkerView use.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one line, in the order given, with its label and how the line is drawn.
 */
public class LineDataSet {

    /**
     * LINEAR joins the points with straight lines, CUBIC_BEZIER with smooth curves.
     */
    public enum Mode {
        LINEAR,
        CUBIC_BEZIER
    }

    private List<Entry> entries;
    private String label;
    private Mode mode = Mode.LINEAR;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = (entries != null) ? entries : new ArrayList<Entry>();
        this.label = label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public String getLabel() {
        return label;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }
}
