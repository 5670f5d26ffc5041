package com.velvibex.overseas.micasdk.custom.views.seek;

/**
 * Hears a RangeSeekBar. With one thumb, leftValue and rightValue are the same value.
 */
public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
