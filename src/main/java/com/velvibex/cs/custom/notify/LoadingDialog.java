/*
 * Shows a loading animation for the cs module, with a progress text that can be changed, which the
 * user cannot cancel; every show starts a 15000 ms count-down timer. initViews inflates the
 * layout, starts the frame animation and installs a cancel listener. If the captured Activity is
 * still valid, that listener shows this package's MsgDialog with the cs network-check string.
 * Showing again restarts the dialog and its timer, and dismiss and cancel stop and drop the timer.
 */
package com.velvibex.cs.custom.notify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.baselib.utils.ViewU;
import com.velvibex.cs.R;

import java.lang.ref.WeakReference;

public class LoadingDialog extends Dialog {
    /**
     * Set only for Activity contexts and used only to seed the cancel listener.
     */
    private WeakReference<Activity> wrAct;
    /**
     * Bound in initViews; setLoadingText writes to it, including while the dialog is showing.
     */
    private TextView tv_mts_cs_loading_progress;

    private static final long COUNT_DOWN_INTERVAL = 1000;
    /**
     * Example: 15000 ms at the 1000 ms interval gives about fifteen ticks per show.
     */
    public static final long DURATION_MAX = 15000;
    private DialogCountDownTimer countDownTimer;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.CSCommonTransDialog);
        if (context instanceof Activity) {
            wrAct = new WeakReference<>((Activity) context);
        }
        initViews();
    }

    public LoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        if (context instanceof Activity) {
            wrAct = new WeakReference<>((Activity) context);
        }
        initViews();
        ViewU.setDialogTrans(this, 0.35F);
    }

    private void initViews() {
        // Unlike the baselib version, this code does not set the window's layout size or gravity.
        setContentView(R.layout.mts_cs_dialog_loading);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // The Activity is read once, at construction. A context that is not an Activity gives a
        // listener holding null, which then shows nothing.
        setOnCancelListener(new MyDialogOnCancelListener(wrAct != null ? wrAct.get() : null));
        tv_mts_cs_loading_progress = findViewById(R.id.tv_mts_cs_loading_progress);
        ImageView iv_mts_cs_loading_anim = findViewById(R.id.iv_mts_cs_loading_anim);
        // The cast requires the ImageView's drawable to be an AnimationDrawable; the animation
        // starts at construction.
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_mts_cs_loading_anim.getDrawable();
        animationDrawable.start();
    }

    public void setLoadingText(String text) {
        tv_mts_cs_loading_progress.setText(text);
    }

    @Override
    public void show() {
        // Showing again dismisses first, which also clears the old timer, before a new one starts.
        if (isShowing()) {
            dismiss();
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        super.show();
        if (window != null) {
            StatusBarNavigationBarU.hide(window);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // This timer takes only the dialog, the fixed duration and the interval, and no flag lets
        // a caller skip it.
        countDownTimer = new DialogCountDownTimer(this, DURATION_MAX, COUNT_DOWN_INTERVAL);
        countDownTimer.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void cancel() {
        // The timer is stopped before super.cancel runs the listener.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.cancel();
    }

    private static final class MyDialogOnCancelListener implements DialogInterface.OnCancelListener {
        private final WeakReference<Activity> wrActInCallback;

        public MyDialogOnCancelListener(Activity activity) {
            this.wrActInCallback = new WeakReference<>(activity);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Passes only when ActivityU.isActivityValid accepts the weak reference; otherwise
            // nothing is shown.
            if (ActivityU.isActivityValid(wrActInCallback)) {
                new MsgDialog(wrActInCallback.get())
                        .setDurationMillis(MsgDialog.DURATION_MEDIUM)
                        .show(wrActInCallback.get().getString(R.string.mts_cs_need_check_net_setting));
            }
        }
    }
}
