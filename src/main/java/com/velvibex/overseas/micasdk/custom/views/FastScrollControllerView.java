/*
 * Turns a drag on this view into relative pixel offsets. On a down event it stops the parent from
 * taking over the gesture. On each move it reports the rounded distance since the last recorded
 * touch point through OnMoveCallback, then records the new point. lastX and lastY carry the point
 * from one event to the next, so the first move measures from the down position.
 */
package com.velvibex.overseas.micasdk.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A handle the user drags: each move reports how far the finger went since the last one.
 */
public class FastScrollControllerView extends View {
    private OnMoveCallback onMoveCallback;
    private float lastX;
    private float lastY;

    public FastScrollControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMoveCallback(OnMoveCallback onMoveCallback) {
        this.onMoveCallback = onMoveCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Without this, a scrolling parent could intercept the gesture after the first
                // moves, and the handle would stop getting events.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (onMoveCallback != null) {
                    // Raw screen coordinates keep the delta independent of where this view sits,
                    // so moving the view does not skew it. Example: lastX 100 and rawX 112.6 give
                    // offsetX 13.
                    onMoveCallback.offsetX(Math.round(event.getRawX() - lastX));
                    onMoveCallback.offsetY(Math.round(event.getRawY() - lastY));
                }
                break;
            default:
                return super.onTouchEvent(event);
        }
        // Only down and move reach this point; every other action returns early and leaves the
        // last point unchanged.
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }

    public interface OnMoveCallback {
        void offsetX(int offsetX);

        void offsetY(int offsetY);
    }
}
