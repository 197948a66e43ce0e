/*
 * A LinearLayout that drops the height limit its parent passes in and so takes the full height of
 * all its children.
 */
package net.solmelio.feverlog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutautosize extends LinearLayout {

    public LinearLayoutautosize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutautosize(Context context) {
        super(context);
    }

    public LinearLayoutautosize(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
    }

    /**
     * Integer.MAX_VALUE >> 2 is 536870911, which fits in the size bits of a MeasureSpec without
     * touching its mode bits.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with a practically unlimited height so all children get their full size
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
