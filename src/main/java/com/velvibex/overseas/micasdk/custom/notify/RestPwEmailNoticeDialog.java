package com.velvibex.overseas.micasdk.custom.notify;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;

/**
 * Tells the user that a password mail was sent. OK cancels the dialog, so the caller's cancel
 * listener runs.
 */
public class RestPwEmailNoticeDialog extends Dialog {
    private final TextView tv_mts_content;

    public RestPwEmailNoticeDialog(BaseActivity activity) {
        super(activity, R.style.CommonTransHalfDialog);
        setContentView(R.layout.mts_dialog_rest_pw_email_notice);
        setCanceledOnTouchOutside(false);
        tv_mts_content = findViewById(R.id.tv_mts_content);
        Button btn_mts_to_do = findViewById(R.id.btn_mts_to_do);
        btn_mts_to_do.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Shows the message; returns this dialog for setting a cancel listener.
     */
    public Dialog show(String message) {
        tv_mts_content.setText(message);
        show();
        return this;
    }
}
