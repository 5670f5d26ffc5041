/*
 * Shows a full-screen loading animation that the user cannot cancel, over an Activity, and can
 * start a count-down timer each time it is shown. The constructors inflate the layout and start
 * the frame animation through initViews. They then install a cancel listener: when the dialog is
 * cancelled and the captured Activity is still valid, it opens a MsgDialog with either a caller
 * message or the network-check string. show() routes to show(long), which restarts the dialog and
 * its timer, and dismiss() and cancel() both stop and drop the timer.
 */
package com.velvibex.baselib.view.notify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.utils.ViewU;
import com.velvibex.overseas.micasdk.R;

import java.lang.ref.WeakReference;

public class LoadingDialog extends Dialog {
    /**
     * Set only when the constructor's context is an Activity and null otherwise, so the listener
     * and timer then receive a null Activity or reference.
     */
    private WeakReference<Activity> wrAct;
    /**
     * Read in show(long). When false no timer is created, and the dialog stays up until code
     * dismisses or cancels it.
     */
    public boolean isNeedCountDownTimer=true;
    public void setNeedCountDownTimer(boolean needCountDownTimer) {
        isNeedCountDownTimer = needCountDownTimer;
    }

    private static final long COUNT_DOWN_INTERVAL = 1000;
    /**
     * Default timer length used by show(): 15000 ms ticked at the 1000 ms interval, about fifteen
     * ticks.
     */
    public static final long DURATION_MAX = 15000;
    /**
     * Non-null only between a timed show and the next dismiss, cancel or restart.
     */
    private DialogCountDownTimer countDownTimer;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.CommonTransDialog);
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
        // Applied after initViews, so the content is already set; the one-argument constructor
        // skips this call.
        ViewU.setDialogTrans(this, 0.35F);
    }

    /**
     * cancelMsg is shown on time-out or cancel in place of mts_need_check_net_setting.
     */
    public LoadingDialog(@NonNull Context context, String cancelMsg) {
        this(context);
        // Replaces the listener that initViews installed with a null message, so this cancelMsg is
        // the one used. The Activity is read from the weak reference once, here.
        setOnCancelListener(new MyDialogOnCancelListener(wrAct != null ? wrAct.get() : null, cancelMsg));
    }

    public LoadingDialog(@NonNull Context context, @StyleRes int themeResId, String cancelMsg) {
        this(context, themeResId);
        setOnCancelListener(new MyDialogOnCancelListener(wrAct != null ? wrAct.get() : null, cancelMsg));
    }

    private void initViews() {
        setContentView(R.layout.mts_dialog_loading);
        setCanceledOnTouchOutside(false);
        // Back and outside touches cannot cancel it, so only code calling cancel() reaches the
        // listener.
        setCancelable(false);
        // Default listener with no message; the cancelMsg constructors overwrite it.
        setOnCancelListener(new MyDialogOnCancelListener(wrAct != null ? wrAct.get() : null, null));
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }
        ImageView iv_mts_loading_anim = findViewById(R.id.iv_mts_loading_anim);
        // The cast requires the layout's ImageView drawable to be an AnimationDrawable. The
        // animation starts at construction, not on show.
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_mts_loading_anim.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void show() {
        // Example: show() is the same as show(15000).
        show(DURATION_MAX);
    }

    /**
     * Shows with a timer of durationMillis (when isNeedCountDownTimer).
     */
    public void show(long durationMillis) {
        // Showing an open dialog again first dismisses it, which also stops and clears the old
        // timer, before a new one is built below.
        if (isShowing()) {
            dismiss();
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
        Window window = getWindow();
        if (window != null) {
            // The window is made non-focusable while it is added, so it does not take focus as it
            // appears. StatusBarNavigationBarU.hide is then applied, and the flag is cleared so
            // the dialog can take input again.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        super.show();
        if (window != null) {
            StatusBarNavigationBarU.hide(window);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // A fresh timer is built on each show, from the weak Activity reference, this dialog and
        // durationMillis.
        if (isNeedCountDownTimer) {
            countDownTimer = new DialogCountDownTimer(wrAct, this, durationMillis, COUNT_DOWN_INTERVAL);
            countDownTimer.start();
        }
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
        // The timer is stopped before super.cancel runs the cancel listener, so the MsgDialog
        // appears with no timer of this dialog still running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.cancel();
    }

    private static final class MyDialogOnCancelListener implements DialogInterface.OnCancelListener {
        private final WeakReference<Activity> wrActInCallback;
        private final String msg;

        public MyDialogOnCancelListener(Activity activity, String msg) {
            this.wrActInCallback = new WeakReference<>(activity);
            this.msg = msg;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Nothing is shown when the context was not an Activity, when the Activity was
            // collected, or when ActivityU.isActivityValid rejects it.
            if (ActivityU.isActivityValid(wrActInCallback)) {
                // The ternary yields a String, so MsgDialog's single-String show runs. Example: a
                // null or empty msg falls back to R.string.mts_need_check_net_setting.
                new MsgDialog(wrActInCallback.get())
                        .setDurationMillis(MsgDialog.DURATION_MEDIUM)
                        .show(StringU.isNotNullOrEmpty(msg) ? msg
                                : wrActInCallback.get().getString(R.string.mts_need_check_net_setting));
            }
        }
    }
}
