/*
 * Shows a full-screen message panel that can be cancelled, with one main line and up to three
 * optional extra rows, and starts a count-down timer on each show. Callers chain setDurationMillis
 * and the gravity setter, then call a show overload. The String forms funnel into the
 * five-argument show, while the CharSequence form fills only the first line. Each show that puts
 * up content clears any cancel listener, restarts a dialog that is already showing, and builds a
 * new timer with the current duration. dismiss and cancel stop and drop that timer.
 */
package com.velvibex.baselib.view.notify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.utils.ViewU;
import com.velvibex.overseas.micasdk.R;

import java.lang.ref.WeakReference;

public class MsgDialog extends Dialog {
    /**
     * Durations in milliseconds for setDurationMillis. With the 1000 ms interval, DURATION_MEDIUM
     * of 4000 gives about four ticks.
     */
    public static final long DURATION_SHORT = 2000;
    public static final long DURATION_LOW_MEDIUM = 3000;
    public static final long DURATION_MEDIUM = 4000;
    public static final long DURATION_OVER_MEDIUM = 5000;
    public static final long DURATION_LONG = 6000;
    public static final long DURATION_SO_LONG = 8000;

    private static final long COUNT_DOWN_INTERVAL = 1000;

    private LinearLayout ll_mts_msg_02;
    private TextView tv_mts_msg_01;
    private TextView tv_mts_msg_02_01;
    private TextView tv_mts_msg_02_02;
    private TextView tv_mts_msg_03;
    private TextView tv_mts_msg_04;

    /**
     * Set only for Activity contexts and passed to every timer; null otherwise.
     */
    private WeakReference<Activity> wrAct;

    /**
     * Starts at DURATION_SHORT (2000 ms) and is read at each show, so a change affects only the
     * next show.
     */
    private long durationMillis = DURATION_SHORT;
    private DialogCountDownTimer countDownTimer;

    public MsgDialog(@NonNull Context context) {
        super(context, R.style.CommonTransDialog);
        if (context instanceof Activity) {
            wrAct = new WeakReference<>((Activity) context);
        }
        initViews();
    }

    public MsgDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        if (context instanceof Activity) {
            wrAct = new WeakReference<>((Activity) context);
        }
        initViews();
        ViewU.setDialogTrans(this, 0.35F);
    }

    private void initViews() {
        setContentView(R.layout.mts_dialog_msg);
        // Unlike the loading and notice dialogs, this one closes on back or an outside touch;
        // cancel() then stops the timer.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }
        tv_mts_msg_01 = findViewById(R.id.tv_mts_msg_01);
        ll_mts_msg_02 = findViewById(R.id.ll_mts_msg_02);
        tv_mts_msg_02_01 = findViewById(R.id.tv_mts_msg_02_01);
        tv_mts_msg_02_02 = findViewById(R.id.tv_mts_msg_02_02);
        tv_mts_msg_03 = findViewById(R.id.tv_mts_msg_03);
        tv_mts_msg_04 = findViewById(R.id.tv_mts_msg_04);
    }

    public MsgDialog setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
        return this;
    }

    public MsgDialog setMsg1TextViewGravity(int gravity) {
        // The view is bound in initViews, so this guard matters only if the layout lacks that id.
        if (tv_mts_msg_01 != null) {
            tv_mts_msg_01.setGravity(gravity);
        }
        return this;
    }

    /**
     * Shows msg alone in the first line; rows 02, 03 and 04 are hidden before the empty check.
     */
    public MsgDialog show(@NonNull CharSequence msg) {
        // This restart comes before the empty check, so an empty msg closes a dialog that is
        // already showing and then shows nothing. The String overloads check first and leave such
        // a dialog open.
        if (isShowing()) {
            dismiss();
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
        ll_mts_msg_02.setVisibility(View.GONE);
        tv_mts_msg_03.setVisibility(View.GONE);
        tv_mts_msg_04.setVisibility(View.GONE);
        if (msg == null || msg.length() == 0) {
            return this;
        }
        tv_mts_msg_01.setText(msg);
        // Clears any listener set before this show, so cancelling this message runs no outside
        // callback.
        super.setOnCancelListener(null);
        show();
        // A new timer on each show, built from wrAct, this dialog and the current durationMillis.
        countDownTimer = new DialogCountDownTimer(wrAct, this, durationMillis, COUNT_DOWN_INTERVAL);
        countDownTimer.start();
        return this;
    }

    public MsgDialog show(@NonNull String msg01) {
        // A String argument binds to this overload rather than the CharSequence one, so the extra
        // rows are hidden by the empty checks below.
        return show(msg01, null, null, null);
    }

    public MsgDialog show(@NonNull String msg01, @Nullable String msg02) {
        // The second text goes to row 03, not row 02. Example: show("A", "B") shows A and B, with
        // rows 02 and 04 hidden.
        return show(msg01, null, null, msg02);
    }

    public MsgDialog show(@NonNull String msg01, @Nullable String msg02_01, @Nullable String msg02_02, @Nullable String msg03) {
        return show(msg01, msg02_01, msg02_02, msg03, null);
    }

    public MsgDialog show(@NonNull String msg01, @Nullable String msg02_01, @Nullable String msg02_02, @Nullable String msg03, @Nullable String msg04) {
        // A null or empty main line shows nothing and leaves any dialog already showing, and its
        // timer, untouched.
        if (StringU.isNullOrEmpty(msg01)) {
            return this;
        }
        if (isShowing()) {
            dismiss();
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
        tv_mts_msg_01.setText(msg01);
        // Row 02 is a pair and appears only when both halves are non-empty. For example, ("x",
        // null) hides the whole row.
        if (TextUtils.isEmpty(msg02_01) || TextUtils.isEmpty(msg02_02)) {
            ll_mts_msg_02.setVisibility(View.GONE);
        } else {
            tv_mts_msg_02_01.setText(msg02_01);
            tv_mts_msg_02_02.setText(msg02_02);
            ll_mts_msg_02.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(msg03)) {
            tv_mts_msg_03.setVisibility(View.GONE);
        } else {
            tv_mts_msg_03.setText(msg03);
            tv_mts_msg_03.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(msg04)) {
            tv_mts_msg_04.setVisibility(View.GONE);
        } else {
            tv_mts_msg_04.setText(msg04);
            tv_mts_msg_04.setVisibility(View.VISIBLE);
        }
        super.setOnCancelListener(null);
        // Goes through the overridden show() for the focus and system bar handling.
        show();
        countDownTimer = new DialogCountDownTimer(wrAct, this, durationMillis, COUNT_DOWN_INTERVAL);
        countDownTimer.start();
        return this;
    }

    @Override
    public void show() {
        Window window = getWindow();
        // The window stays non-focusable while it is added and StatusBarNavigationBarU.hide is
        // applied. The flag is then cleared so touches and back work.
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        super.show();
        if (window != null) {
            StatusBarNavigationBarU.hide(window);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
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
        // The timer stops before super.cancel, so a cancel by touch or back leaves no timer
        // running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.cancel();
    }
}
