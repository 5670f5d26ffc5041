package com.velvibex.baselib.view.notify;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;

import com.velvibex.baselib.utils.ActivityU;

import java.lang.ref.WeakReference;

/**
 * Cancels the dialog when the time is up, so its cancel listener fires. wrAct is null when the
 * dialog's context is not an Activity; otherwise the activity must still be valid.
 */
public class DialogCountDownTimer extends CountDownTimer {
    private final WeakReference<Activity> wrAct;
    private final Dialog dialog;

    public DialogCountDownTimer(WeakReference<Activity> wrAct, Dialog dialog, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.wrAct = wrAct;
        this.dialog = dialog;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (wrAct == null ? dialog.isShowing() : ActivityU.isActivityValid(wrAct)) {
            dialog.cancel();
        }
    }
}
