/*
 * Draws a track with a round thumb and maps touches to a progress value from 0 to MAX_VALUE. The
 * isVertical hook picks the axis, so one class serves both orientations. Touches go through the
 * private setProgress, which clamps the value, redraws and notifies the listener. A drag sends
 * start tracking, then changes, then stop tracking. Drawing insets the thumb centre by half the
 * thickness so the circle stays inside the view.
 */
package com.velvibex.overseas.micasdk.custom.views.seek;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A plain one-thumb seek bar from 0 to MAX_VALUE. Dragging reports the value with isFromUser
 * true, setProgress with false.
 */
public class RangeSeekBar extends View {
    public static final float MAX_VALUE = 100f;
    private static final int TRACK_COLOR = 0x66FFFFFF;
    private static final int THUMB_COLOR = 0xFFDE3326;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeChangedListener onRangeChangedListener;
    private float progress;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Vertical bars run from top (0) to bottom (MAX_VALUE).
     */
    protected boolean isVertical() {
        return false;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        onRangeChangedListener = listener;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float value) {
        setProgress(value, false);
    }

    private void setProgress(float value, boolean isFromUser) {
        // Clamps out-of-range input: a drag past the end that maps to 130 becomes 100, and a
        // negative value becomes 0. The listener is called even when the value did not change.
        progress = Math.max(0f, Math.min(MAX_VALUE, value));
        invalidate();
        if (onRangeChangedListener != null) {
            onRangeChangedListener.onRangeChanged(this, progress, progress, isFromUser);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float length = isVertical() ? getHeight() : getWidth();
        float thickness = isVertical() ? getWidth() : getHeight();
        // The thumb centre moves over length minus thickness, starting half a thickness in.
        // Example: width 300, height 40 and progress 50 give 20 + 0.5 * 260 = 150.
        float along = thickness / 2 + progress / MAX_VALUE * (length - thickness);
        float across = thickness / 2;
        paint.setColor(TRACK_COLOR);
        // The track line is a quarter of the thumb's diameter thick.
        paint.setStrokeWidth(thickness / 4);
        if (isVertical()) {
            canvas.drawLine(across, 0, across, length, paint);
        } else {
            canvas.drawLine(0, across, length, across, paint);
        }
        paint.setColor(THUMB_COLOR);
        canvas.drawCircle(isVertical() ? across : along, isVertical() ? along : across, thickness / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float length = isVertical() ? getHeight() : getWidth();
        // Event coordinates are local to the view, taken along the bar's long axis.
        float position = isVertical() ? event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (onRangeChangedListener != null) {
                    // isLeft is always true because there is only one thumb.
                    onRangeChangedListener.onStartTrackingTouch(this, true);
                }
                // Touches map over the full length, not over the inset range used for drawing.
                // Example: a touch at x 20 of width 300 gives about 6.7, while the thumb for that
                // value draws at about 37.
                setProgress(position / length * MAX_VALUE, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(position / length * MAX_VALUE, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onRangeChangedListener != null) {
                    onRangeChangedListener.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
