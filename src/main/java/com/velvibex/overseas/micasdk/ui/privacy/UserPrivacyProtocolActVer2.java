package com.velvibex.overseas.micasdk.ui.privacy;

import android.view.View;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;

/**
 * The privacy page of every channel but 3: links to the user agreement and the privacy policy
 * pages; Agree and Disagree as in UserPrivacyProtocolAct.
 */
public class UserPrivacyProtocolActVer2 extends UserPrivacyProtocolAct {

    @Override
    protected void showContent() {
        tv_mts_privacy_content.setText(R.string.mts_privacy_ver2_notice);
        tv_mts_to_user_agreement.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                InterfaceImplHelper.getInstance().showFullScreenWebView(
                        UserPrivacyProtocolActVer2.this, ProtocolType.AGREEMENT_PROTOCOL);
            }
        });
        tv_mts_to_user_privacy.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                InterfaceImplHelper.getInstance().showFullScreenWebView(
                        UserPrivacyProtocolActVer2.this, ProtocolType.PRIVACY_PROTOCOL);
            }
        });
    }
}
