/*
 * A ListView that ignores its parent's height limit, so it takes the height of all its rows
 * instead of scrolling inside a smaller box.
 */
package net.solmelio.feverlog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewautosize extends ListView {

    public ListViewautosize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewautosize(Context context) {
        super(context);
    }

    public ListViewautosize(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
    }

    /**
     * The shift keeps the size inside the bits a MeasureSpec leaves for size.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with a practically unlimited height so all rows are shown
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
