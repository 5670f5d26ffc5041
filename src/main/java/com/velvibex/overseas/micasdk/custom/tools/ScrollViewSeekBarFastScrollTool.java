package com.velvibex.overseas.micasdk.custom.tools;

import com.velvibex.overseas.micasdk.custom.views.AgreementScrollView;
import com.velvibex.overseas.micasdk.custom.views.seek.RangeSeekBar;
import com.velvibex.overseas.micasdk.custom.views.seek.VerticalRangeSeekBar;

/**
 * Keeps a scroll view and its seek bar in step: the bar's value (0 to RangeSeekBar.MAX_VALUE) is
 * the share of the content scrolled. The fast-scroll handle moves the content several times
 * faster than the finger.
 */
public class ScrollViewSeekBarFastScrollTool {
    private static final int FAST_SCROLL_FACTOR = 4;

    private static int maxScrollY(AgreementScrollView scrollView) {
        if (scrollView.getChildCount() == 0) {
            return 0;
        }
        return Math.max(0, scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
    }

    /**
     * Content scrolled: the bar follows.
     */
    public static void scrollSeekBar(AgreementScrollView scrollView, VerticalRangeSeekBar seekBar) {
        int max = maxScrollY(scrollView);
        seekBar.setProgress(max == 0 ? 0 : scrollView.getScrollY() * RangeSeekBar.MAX_VALUE / max);
    }

    /**
     * Bar dragged by the user: the content follows. A value set by scrollSeekBar is ignored, the
     * content is already there.
     */
    public static void seekBarToScrollScrollView(AgreementScrollView scrollView, VerticalRangeSeekBar seekBar,
                                                 float leftValue, boolean isFromUser) {
        if (!isFromUser) {
            return;
        }
        scrollView.scrollTo(0, Math.round(leftValue / RangeSeekBar.MAX_VALUE * maxScrollY(scrollView)));
    }

    /**
     * Fast-scroll handle moved by offsetY: the content moves, and through its scroll listener the bar.
     */
    public static void fastToScrollSeekAndScrollView(int offsetY, AgreementScrollView scrollView, VerticalRangeSeekBar seekBar) {
        scrollView.scrollBy(0, offsetY * FAST_SCROLL_FACTOR);
    }
}
