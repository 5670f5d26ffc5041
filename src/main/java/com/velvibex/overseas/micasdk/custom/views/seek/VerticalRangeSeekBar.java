/*
 * Makes RangeSeekBar draw and read touches along its height instead of its width, with 0 at the
 * top edge.
 */
package com.velvibex.overseas.micasdk.custom.views.seek;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The RangeSeekBar standing upright: 0 at the top.
 */
public class VerticalRangeSeekBar extends RangeSeekBar {
    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isVertical() {
        return true;
    }
}
