/*
 * Draws five stars side by side and keeps one mark from 0 to 5, in steps of 1 or 0.5. onMeasure
 * asks for five squares of 36 dp. onDraw paints each star grey, then paints it orange clipped to
 * the share the mark covers. onTouchEvent turns the finger's x into a mark, redraws on every event
 * and calls the listener only on ACTION_UP.
 */
package com.velvibex.cs.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of 5 stars for a mark of 0 to 5. Touching sets the mark (whole or half stars); lifting
 * the finger reports it.
 */
public class StarGradeView extends View {
    private static final int STAR_COUNT = 5;
    private static final int STAR_SIZE_DP = 36;
    private static final int FILLED_COLOR = Color.parseColor("#F5A623");
    private static final int EMPTY_COLOR = Color.parseColor("#CCCCCC");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final int starSizePx;
    private boolean isIntegerMark;
    private float mark;
    private OnStarChangeListener onStarChangeListener;

    public StarGradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 36 dp to pixels with the display density, e.g. 36 × 3.0 = 108 px on a density-3
        // screen; the cast truncates any fraction.
        starSizePx = (int) (STAR_SIZE_DP * context.getResources().getDisplayMetrics().density);
    }

    /**
     * @param integerMark true: whole stars only
     */
    public void setIntegerMark(boolean integerMark) {
        isIntegerMark = integerMark;
    }

    public void setOnStarChangeListener(OnStarChangeListener onStarChangeListener) {
        this.onStarChangeListener = onStarChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five stars' width and one star's height; resolveSize lets the parent's spec win
        // when it is EXACTLY or a smaller AT_MOST.
        setMeasuredDimension(resolveSize(starSizePx * STAR_COUNT, widthMeasureSpec),
                resolveSize(starSizePx, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each star gets a fifth of the laid-out width, not starSizePx, so the stars follow the
        // view's real size.
        float size = getWidth() / (float) STAR_COUNT;
        for (int i = 0; i < STAR_COUNT; i++) {
            star(i * size, size);
            paint.setColor(EMPTY_COLOR);
            canvas.drawPath(starPath, paint);
            // This is the share of star i to fill: mark 3.5 gives 1 for stars 0 to 2, 0.5 for star
            // 3, and -0.5 for star 4, which is skipped.
            float filled = Math.min(1f, mark - i);
            if (filled > 0) {
                canvas.save();
                // Clips to the filled left share of the star's cell, so a half mark paints the
                // left half; save/restore keeps the clip from reaching the next star.
                canvas.clipRect(i * size, 0, i * size + size * filled, getHeight());
                paint.setColor(FILLED_COLOR);
                canvas.drawPath(starPath, paint);
                canvas.restore();
            }
        }
    }

    /**
     * A five-pointed star in the square starting at left.
     */
    private void star(float left, float size) {
        starPath.reset();
        // Outer points reach 45% of the cell, leaving a margin, and inner points reach 40% of
        // that; the star is centred vertically on the view's height.
        float cx = left + size / 2, cy = getHeight() / 2f, outer = size * 0.45f, inner = outer * 0.4f;
        for (int p = 0; p < 10; p++) {
            // Ten corners 36° apart, alternating outer and inner radius, start at -90° so the
            // first point is straight up.
            double angle = Math.PI * p / 5 - Math.PI / 2;
            float r = p % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle)), y = cy + (float) (r * Math.sin(angle));
            if (p == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Finger x in stars, clamped to 0 to 5 so touches past either edge still give a valid
        // mark.
        float stars = Math.max(0, Math.min(STAR_COUNT, event.getX() * STAR_COUNT / getWidth()));
        // Rounds up: x at 2.3 stars gives 3 whole, or 2.5 half (ceil(4.6) = 5, then / 2); x at 0
        // gives 0.
        mark = isIntegerMark ? (float) Math.ceil(stars) : (float) Math.ceil(stars * 2) / 2;
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP && onStarChangeListener != null) {
            onStarChangeListener.onStarChange(mark);
        }
        // Returns true on every event, so ACTION_DOWN is consumed and the following moves and the
        // UP keep arriving here.
        return true;
    }

    public interface OnStarChangeListener {
        void onStarChange(float mark);
    }
}
