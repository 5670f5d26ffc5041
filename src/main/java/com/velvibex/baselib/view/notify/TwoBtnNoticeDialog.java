/*
 * Shows a full-screen confirmation with an optional title, a content text and left and right
 * buttons, and it cannot be closed by back or an outside touch. After construction, the void
 * setters fill the title, content and button labels, and show with a callback wires both buttons.
 * Each click cancels the dialog first and then calls onLeftBtnClick or onRightBtnClick. The
 * overridden show() keeps the window unfocusable while it appears, hides the system bars, and then
 * lets the window take focus again.
 */
package com.velvibex.baselib.view.notify;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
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

public class TwoBtnNoticeDialog extends Dialog {
    private TextView tv_mts_content;
    private Button btn_mts_left;
    private Button btn_mts_right;
    /**
     * Saved by show(callback); the button handlers use the callback passed to that call.
     */
    private OnDialogClick onDialogClick;

    /**
     * The title line; its text and visibility start as the layout defines them.
     */
    private TextView tv_mts_two_btn_title_notice;

    public TwoBtnNoticeDialog(@NonNull Context context) {
        super(context, R.style.CommonTransDialog);
        initViews();
    }

    public TwoBtnNoticeDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initViews();
        ViewU.setDialogTrans(this, 0.35F);
    }

    private void initViews() {
        setContentView(R.layout.mts_two_btn_notice_dialog);
        setCanceledOnTouchOutside(false);
        // From the user's side, only the two buttons close it.
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }
        tv_mts_two_btn_title_notice = findViewById(R.id.tv_mts_two_btn_title_notice);
        tv_mts_content = findViewById(R.id.tv_mts_two_btn_content);
        btn_mts_left = findViewById(R.id.btn_mts_two_btn_left);
        btn_mts_right = findViewById(R.id.btn_mts_two_btn_right);
    }

    /**
     * The null checks cover layouts without these ids, in which case each setter does nothing.
     */
    public void setTitleVisible(boolean visible) {
        if (tv_mts_two_btn_title_notice == null) {
            return;
        }
        // GONE rather than INVISIBLE, so a hidden title takes no space.
        tv_mts_two_btn_title_notice.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        if (tv_mts_two_btn_title_notice == null) {
            return;
        }
        tv_mts_two_btn_title_notice.setText(title);
    }

    public void setContent(String content) {
        if (tv_mts_content == null) {
            return;
        }
        tv_mts_content.setText(content);
    }

    /**
     * Both labels are set in one call, and each button is guarded on its own.
     */
    public void setBtnText(String btnTextLeft, String btnTextRight) {
        if (btn_mts_left != null) {
            btn_mts_left.setText(btnTextLeft);
        }
        if (btn_mts_right != null) {
            btn_mts_right.setText(btnTextRight);
        }
    }

    public void show(@NonNull OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
        // Each show(callback) replaces both listeners, so the latest callback is the one used.
        btn_mts_left.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // On both buttons the cancel comes before the callback, so the dialog is already
                // closing when the caller reacts.
                TwoBtnNoticeDialog.this.cancel();
                if (onDialogClick != null) {
                    onDialogClick.onLeftBtnClick();
                }
            }
        });
        btn_mts_right.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                TwoBtnNoticeDialog.this.cancel();
                if (onDialogClick != null) {
                    onDialogClick.onRightBtnClick();
                }
            }
        });
        show();
    }

    @Override
    public void show() {
        // The flag is set before super.show and cleared after StatusBarNavigationBarU.hide, so the
        // window takes no focus while appearing but accepts taps afterwards.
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
    }

    /**
     * A click on a button calls the one method matching that button.
     */
    public interface OnDialogClick {
        void onLeftBtnClick();

        void onRightBtnClick();
    }
}
