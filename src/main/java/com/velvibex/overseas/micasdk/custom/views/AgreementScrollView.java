/*
 * ScrollView that passes every scroll change, after the base class has handled it, to one listener
 * that can be set or replaced at any time.
 */
package com.velvibex.overseas.micasdk.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change to one listener.
 */
public class AgreementScrollView extends ScrollView {
    /**
     * Only one listener; setting another replaces it, and null stops the reports.
     */
    private OnCustomScrollChangeListener onCustomScrollChangeListener;

    /**
     * Only the two-argument constructor exists, the one used when the view is inflated from a
     * layout.
     */
    public AgreementScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCustomScrollChangeListener(OnCustomScrollChangeListener listener) {
        onCustomScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onCustomScrollChangeListener != null) {
            // Passes the new offsets first, then the old ones; t is the new vertical scroll
            // position.
            onCustomScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    public interface OnCustomScrollChangeListener {
        void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
