// A small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
// project. It holds only the members that linechartActivity and MyMarkerView use.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.Locale;

/**
 * Draws the lines of its LineData scaled into the view, with value labels on the left, the x-axis
 * labels of the entries of the first line along the bottom (a label that would overlap the one
 * before it is skipped), and the marker over the highlighted entry. Touching the chart highlights
 * the entry of the first line nearest to the finger. Without entries it shows the no-data text.
 */
public class LineChart extends View {
    private static final int[] COLORS = {Color.rgb(211, 47, 47), Color.rgb(25, 118, 210)};
    private static final int YLABELS = 5;

    private LineData data;
    private XAxis xAxis = new XAxis();
    private MarkerView marker;
    private Highlight highlight;
    private String noDataText = "No chart data available.";

    private Paint linePaint;
    private Paint pointPaint;
    private Paint textPaint;
    private Paint gridPaint;
    private float density;

    // value range and drawing area, set by computearea
    private float minX, maxX, minY, maxY;
    private float left, top, right, bottom;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(10 * density);
        gridPaint = new Paint();
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(1);
    }

    /**
     * Replaces the lines and clears the highlight. null shows the no-data text.
     */
    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
        invalidate();
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    /**
     * Highlights the entry with x value x in line dataSetIndex. An index outside the data, or an
     * x no entry has, clears the highlight.
     */
    public void highlightValue(float x, int dataSetIndex) {
        // Only an x that an entry has exactly is highlighted in this stub. MPAndroidChart keeps a
        // highlight for any x once the set index is valid.
        highlight = null;
        if (data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSetCount()) {
            Entry e = findentry(data.getDataSetByIndex(dataSetIndex), x);
            if (e != null) {
                highlight = new Highlight(e.getX(), e.getY(), dataSetIndex);
            }
        }
        invalidate();
    }

    /**
     * The highlighted entry as a one-element array, or null when none is highlighted.
     */
    public Highlight[] getHighlighted() {
        return (highlight == null) ? null : new Highlight[]{highlight};
    }

    private Entry findentry(LineDataSet set, float x) {
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getX() == x) {
                return set.getEntryForIndex(i);
            }
        }
        return null;
    }

    private boolean hasentries() {
        return data != null && data.getEntryCount() > 0;
    }

    private void computearea() {
        minX = Float.MAX_VALUE;
        maxX = -Float.MAX_VALUE;
        minY = Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        // A single x or a flat line still gets a range, so points fall inside the area.
        if (maxX == minX) {
            minX -= 1;
            maxX += 1;
        }
        if (maxY == minY) {
            minY -= 0.5f;
            maxY += 0.5f;
        }
        float margin = 8 * density;
        left = textPaint.measureText(ylabel(maxY)) + 2 * margin;
        top = margin;
        right = getWidth() - margin;
        bottom = getHeight() - margin;
        if (xAxis.isDrawLabelsEnabled()) {
            bottom -= textPaint.getTextSize() + margin;
        }
    }

    private String ylabel(float y) {
        return String.format(Locale.getDefault(), "%.1f", y);
    }

    private float pixelx(float x) {
        return left + (x - minX) / (maxX - minX) * (right - left);
    }

    private float pixely(float y) {
        return bottom - (y - minY) / (maxY - minY) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasentries()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        computearea();

        // value grid and labels
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < YLABELS; i++) {
            float y = minY + i * (maxY - minY) / (YLABELS - 1);
            float py = pixely(y);
            canvas.drawLine(left, py, right, py, gridPaint);
            canvas.drawText(ylabel(y), left - 8 * density, py + textPaint.getTextSize() / 3, textPaint);
        }

        // lines and points
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            // Colours come from this fixed pair by the set's position. MPAndroidChart draws each
            // line in the colour set on its LineDataSet.
            int color = COLORS[s % COLORS.length];
            linePaint.setColor(color);
            pointPaint.setColor(color);
            Path path = new Path();
            float prevx = 0, prevy = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = pixelx(e.getX());
                float py = pixely(e.getY());
                if (i == 0) {
                    path.moveTo(px, py);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float midx = (prevx + px) / 2;
                    path.cubicTo(midx, prevy, midx, py, px, py);
                } else {
                    path.lineTo(px, py);
                }
                prevx = px;
                prevy = py;
            }
            canvas.drawPath(path, linePaint);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                canvas.drawCircle(pixelx(e.getX()), pixely(e.getY()), 3 * density, pointPaint);
            }
        }

        // x-axis labels of the first line
        if (xAxis.isDrawLabelsEnabled()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            LineDataSet set = data.getDataSetByIndex(0);
            float lastend = -Float.MAX_VALUE;
            float ly = bottom + 8 * density + textPaint.getTextSize();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                String label = xAxis.getFormattedLabel(e.getX());
                float width = textPaint.measureText(label);
                float px = pixelx(e.getX());
                if (px - width / 2 > lastend + 4 * density) {
                    canvas.drawText(label, px, ly, textPaint);
                    lastend = px + width / 2;
                }
            }
        }

        // marker over the highlighted entry, kept inside the view
        if (highlight != null && marker != null && highlight.getDataSetIndex() < data.getDataSetCount()) {
            Entry e = findentry(data.getDataSetByIndex(highlight.getDataSetIndex()), highlight.getX());
            if (e != null) {
                marker.refreshContent(e, highlight);
                MPPointF offset = marker.getOffset();
                float mx = pixelx(e.getX()) + offset.x;
                float my = pixely(e.getY()) + offset.y;
                mx = Math.max(0, Math.min(mx, getWidth() - marker.getWidth()));
                my = Math.max(0, Math.min(my, getHeight() - marker.getHeight()));
                canvas.save();
                canvas.translate(mx, my);
                marker.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasentries()) {
            return super.onTouchEvent(event);
        }
        // Only tap and drag highlighting is imitated, along the first line only. MPAndroidChart's
        // touch handling also drags and zooms the chart by default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                computearea();
                LineDataSet set = data.getDataSetByIndex(0);
                Entry nearest = null;
                float distance = Float.MAX_VALUE;
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    float d = Math.abs(pixelx(e.getX()) - event.getX());
                    if (d < distance) {
                        distance = d;
                        nearest = e;
                    }
                }
                if (nearest != null) {
                    highlightValue(nearest.getX(), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
