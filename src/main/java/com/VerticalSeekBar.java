/*
 * Reuses the platform seek bar's horizontal drawing in an upright view: size and measure calls
 * reach the super class with width and height swapped, the canvas is turned before drawing, and
 * touches are turned into progress here instead of by the super class.
 */
package com;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar drawn and dragged vertically, 0 at the bottom. Drags are reported to its own
 * listener type, which receives the VerticalSeekBar itself.
 */
public class VerticalSeekBar extends SeekBar {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(VerticalSeekBar vBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar vBar);

        void onStopTrackingTouch(VerticalSeekBar vBar);
    }

    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The result measured with crossed specs is crossed back to the upright size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        // Shifting by the height after the -90 degree turn puts the start of the track at the
        // bottom edge.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, touches are refused and the bar cannot be dragged.
        if (!isEnabled() || listener == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onStartTrackingTouch(this);
                // The touch point also sets the progress, as a move does.
            case MotionEvent.ACTION_MOVE:
                // With max 100 and height 200, y 60 gives 100 - 30 = 70; points beyond the view
                // are clamped by setProgress.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                listener.onProgressChanged(this, getProgress(), true);
                break;
            case MotionEvent.ACTION_UP:
                listener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }
}
