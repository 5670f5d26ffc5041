/*
 * A modal dialog shows HTML-formatted text above two buttons. Callers set the content and button
 * labels, then call show with a callback. That call wires each button to cancel the dialog and
 * report which side was pressed. Back presses and outside taps do not cancel it.
 */
package com.velvibex.baselib.view.notify;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.baselib.utils.ViewU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;

public class TwoBtnWithTitleNoticeDialog extends Dialog {

    private OnDialogClick onDialogClick;

    private TextView tv_mts_content;
    private Button btn_mts_left, btn_mts_right;

    public TwoBtnWithTitleNoticeDialog(@NonNull Context context) {
        super(context, R.style.CommonTransDialog);
        initViews();
    }

    /**
     * Unlike the one-argument constructor, this one passes 0.35f to ViewU.setDialogTrans once the
     * views are bound.
     */
    public TwoBtnWithTitleNoticeDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initViews();
        ViewU.setDialogTrans(this, 0.35f);
    }

    private void initViews() {
        setContentView(R.layout.mts_dialog_account_freeze_notice);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            // The window fills the screen and is centered, so the layout itself places the visible
            // content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }

        tv_mts_content = findViewById(R.id.tv_mts_two_btn_content);
        btn_mts_left = findViewById(R.id.btn_mts_two_btn_left);
        btn_mts_right = findViewById(R.id.btn_mts_two_btn_right);
    }

    /**
     * Html.fromHtml renders markup in the string rather than showing tags literally. The method
     * does nothing if the text view was not found.
     */
    public void setContent(String content) {
        if (tv_mts_content == null) {
            return;
        }
        tv_mts_content.setText(Html.fromHtml(content));
    }

    public void setBtnText(String left, String right) {
        if (btn_mts_left != null) {
            btn_mts_left.setText(left);
        }
        if (btn_mts_right != null) {
            btn_mts_right.setText(right);
        }
    }

    /**
     * Listeners are attached here rather than in initViews, so each call replaces the previous
     * handlers. cancel runs before the callback, so the dialog is already closing when the caller
     * reacts.
     */
    public void show(@NonNull OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
        btn_mts_left.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                cancel();
                if (onDialogClick != null) {
                    onDialogClick.onLeftBtnClick();
                }
            }
        });
        btn_mts_right.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                cancel();
                if (onDialogClick != null) {
                    onDialogClick.onRightBtnClick();
                }
            }
        });
        show();
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            // The window is made unfocusable while it appears so the status and navigation bars
            // can be hidden first. Clearing the flag afterwards restores normal focus and key
            // input.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        super.show();

        if (window != null) {
            StatusBarNavigationBarU.hide(window);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Each button click invokes exactly one of these methods, after the dialog is cancelled.
     */
    public interface OnDialogClick {

        void onLeftBtnClick();

        void onRightBtnClick();

    }

}
