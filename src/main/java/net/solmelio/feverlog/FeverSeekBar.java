/*
 * A seek bar that keeps the last drawable passed to setThumb and returns it from getSeekBarThumb;
 * mThumb stays null until setThumb has been called.
 */
package net.solmelio.feverlog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class FeverSeekBar extends AppCompatSeekBar {

    Drawable mThumb;

    public FeverSeekBar(Context context) {
        super(context);
    }

    public FeverSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeverSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        this.mThumb = thumb;
    }

    public Drawable getSeekBarThumb(){
        return this.mThumb;
    }
}
