package com.velvibex.cs.repository.http.poll;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.cs.R;
import com.velvibex.cs.repository.http.response.Response;

import java.lang.ref.WeakReference;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * Asks the server again and again while started: the next query goes out an interval after the
 * last answer. The interval grows with the answers that bring nothing (empty or failed): 3 s for
 * the first 10, 6 s for the next 20, then 15 s; it is back at 3 s when new data comes. Answers
 * reach the callback only while the screen is valid.
 */
abstract class BasePoll<T> {
    private static final long[] INTERVALS_MS = {3000, 6000, 15000};
    private static final int[] MISSES_TO_NEXT_INTERVAL = {10, 30};

    private final WeakReference<Context> wrContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable queryTask = this::query;
    private boolean isStart;
    private int missCount;
    private Disposable disposable;

    BasePoll(Context context) {
        wrContext = new WeakReference<>(context);
    }

    /**
     * Queries now and goes on; nothing happens while already started.
     */
    public void start() {
        if (isStart) {
            return;
        }
        isStart = true;
        query();
    }

    /**
     * Stops the queries, an answer on its way included.
     */
    public void release() {
        isStart = false;
        handler.removeCallbacks(queryTask);
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public boolean isStart() {
        return isStart;
    }

    void changeRule() {
        missCount++;
    }

    void resetRule() {
        missCount = 0;
    }

    private void query() {
        disposable = call().subscribe(response -> {
            if (canDeliver()) {
                if (response.isSuccess()) {
                    onAnswer(response.getData());
                } else {
                    onFail(response.getMsg());
                }
            }
            next();
        }, e -> {
            if (canDeliver()) {
                onNetConnectFail(wrContext.get().getString(R.string.mts_cs_need_check_net_setting));
            }
            next();
        });
    }

    private boolean canDeliver() {
        Context context = wrContext.get();
        return isStart && context != null
                && (!(context instanceof Activity) || ActivityU.isActivityValid((Activity) context));
    }

    /**
     * Plans the next query once the callback has seen the answer (it may have released the poll).
     */
    private void next() {
        if (!isStart) {
            return;
        }
        int step = 0;
        while (step < MISSES_TO_NEXT_INTERVAL.length && missCount >= MISSES_TO_NEXT_INTERVAL[step]) {
            step++;
        }
        handler.postDelayed(queryTask, INTERVALS_MS[step]);
    }

    abstract Observable<Response<T>> call();

    abstract void onAnswer(T data);

    abstract void onFail(String msg);

    abstract void onNetConnectFail(String msg);
}
