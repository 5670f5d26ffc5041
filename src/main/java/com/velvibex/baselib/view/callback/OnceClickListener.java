package com.velvibex.baselib.view.callback;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a second click coming within MIN_CLICK_INTERVAL_MS of the last one.
 */
public abstract class OnceClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL_MS = 800;
    private long lastClickMs = -MIN_CLICK_INTERVAL_MS;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickMs < MIN_CLICK_INTERVAL_MS) {
            return;
        }
        lastClickMs = now;
        onOnceClick(v);
    }

    public abstract void onOnceClick(View v);
}
