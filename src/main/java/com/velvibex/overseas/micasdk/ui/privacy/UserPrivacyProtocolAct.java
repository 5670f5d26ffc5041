/*
 * Shows the privacy consent page. initViews looks up the views, calls the overridable showContent
 * to fill the text, and then wires the two buttons. Disagree finishes without setting a result.
 * Agree records consent through ConfigsHelper, sets RESULT_CODE_AGREE and finishes. A subclass
 * changes only showContent and uses the protected text views for it.
 */
package com.velvibex.overseas.micasdk.ui.privacy;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;

/**
 * The privacy page of channel 3: the user agreement text of the configs. Agree saves the
 * agreement and finishes with result 101, so init goes on; Disagree (or back) finishes without it.
 */
public class UserPrivacyProtocolAct extends BaseActivity {
    /**
     * The caller compares the activity result with this code. When the page finishes without
     * setResult, as on disagree or back, Android reports RESULT_CANCELED, which the caller reads
     * as no consent.
     */
    public static final int RESULT_CODE_AGREE = 101;

    protected TextView tv_mts_privacy_content;
    protected TextView tv_mts_to_user_agreement;
    protected TextView tv_mts_to_user_privacy;

    @Override
    public void initLayout() {
        setContentView(R.layout.mts_user_privacy_protocol_act);
    }

    @Override
    public void initViews() {
        tv_mts_privacy_content = findViewById(R.id.tv_mts_privacy_content);
        tv_mts_to_user_agreement = findViewById(R.id.tv_mts_to_user_agreement);
        tv_mts_to_user_privacy = findViewById(R.id.tv_mts_to_user_privacy);
        Button btn_mts_privacy_disagree = findViewById(R.id.btn_mts_privacy_disagree);
        Button btn_mts_privacy_agree = findViewById(R.id.btn_mts_privacy_agree);

        // showContent runs only after all three text views are found, because overrides of it
        // write to them.
        showContent();
        btn_mts_privacy_disagree.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                finish();
            }
        });
        btn_mts_privacy_agree.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Consent is stored before the result is set and the activity finishes, so the
                // caller can already find it saved when it receives 101.
                ConfigsHelper.getInstance().setAgreePrivacyProtocol(UserPrivacyProtocolAct.this);
                setResult(RESULT_CODE_AGREE);
                finish();
            }
        });
    }

    protected void showContent() {
        tv_mts_privacy_content.setText(ConfigsHelper.getInstance().getAgreementUserTxt());
        // The base version hides both link views and sets no listeners on them.
        tv_mts_to_user_agreement.setVisibility(View.GONE);
        tv_mts_to_user_privacy.setVisibility(View.GONE);
    }
}
