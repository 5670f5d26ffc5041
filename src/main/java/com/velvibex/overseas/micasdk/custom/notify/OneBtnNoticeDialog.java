/*
 * Shows a full-screen notice for the micasdk module with one content text and one button, and
 * blocks back and outside touches. Texts are set with the chained setters, then show with a
 * callback wires the button to cancel the dialog and call onBtnClick. The overridden show() keeps
 * the window unfocusable while it appears, hides the system bars, and clears the flag so the
 * button works.
 */
package com.velvibex.overseas.micasdk.custom.notify;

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

public class OneBtnNoticeDialog extends Dialog {

    private TextView tv_mts_content;
    private Button btn_mts_to_do;
    /**
     * Recorded by show(callback); the click handler uses the callback from that call.
     */
    private OnDialogClick onDialogClick;
    public OneBtnNoticeDialog(@NonNull Context context) {
        super(context, R.style.CommonTransDialog);
        initViews();
    }

    public OneBtnNoticeDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initViews();
        ViewU.setDialogTrans(this, 0.35F);
    }

    private void initViews() {
        // Same flow as the small-button variant, with a different layout.
        setContentView(R.layout.mts_dialog_one_btn_notice);
        setCanceledOnTouchOutside(false);
        // Only the button or code closes it.
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }
        tv_mts_content=findViewById(R.id.tv_mts_content);
        btn_mts_to_do=findViewById(R.id.btn_mts_to_do);
    }
    /**
     * The views are bound in the constructor, so these setters can run before show and return this
     * for chaining.
     */
    public OneBtnNoticeDialog setContent(String content){
        tv_mts_content.setText(content);
        return this;
    }
    public OneBtnNoticeDialog setBtnText(String btnText){
        btn_mts_to_do.setText(btnText);
        return this;
    }
    public void show(@NonNull OnDialogClick onDialogClick){
        this.onDialogClick=onDialogClick;
        // Replaced on every show(callback), so the most recent callback is the one that runs.
        btn_mts_to_do.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The dialog is cancelled before the callback runs.
                OneBtnNoticeDialog.this.cancel();
                if (onDialogClick != null) {
                    onDialogClick.onBtnClick();
                }
            }
        });
        show();
    }

    @Override
    public void show() {
        Window window = getWindow();
        // The window is non-focusable during super.show, StatusBarNavigationBarU.hide is applied,
        // and the flag is then cleared so taps reach the button.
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
    public interface OnDialogClick {
        void onBtnClick();
    }
}
