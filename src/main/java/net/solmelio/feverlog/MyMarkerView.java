/*
 * Chart popup for MPAndroidChart that shows the touched entry's value, drawn centred above the
 * touched point. The constructor flag decides whether plain entries show their y value or the
 * object attached to them.
 */
package net.solmelio.feverlog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.util.Locale;

@SuppressLint("ViewConstructor")
public class MyMarkerView extends MarkerView {

    private TextView tvContent;
    private boolean xaxisfever;

    public MyMarkerView (Context context, int layoutResource, boolean xaxisfever) {
        super(context, layoutResource);
        this.xaxisfever = xaxisfever;
        // find your layout components
        tvContent = findViewById(R.id.tvContent);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            tvContent.setText(String.format("%s", Utils.formatNumber(ce.getHigh(), 1, false)));
        } else {
            // With the flag set, y prints with one decimal in the device locale, e.g. 38.46 as
            // 38.5 or 38,5; otherwise the entry's data object prints via toString.
            if (xaxisfever)
           tvContent.setText(String.format(Locale.getDefault(), "%.1f", e.getY()));
            else
            tvContent.setText(String.format(Locale.getDefault(), "%s", e.getData()));
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // A 200 by 80 marker gets offset (-100, -80): half its width left, its full height up.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
