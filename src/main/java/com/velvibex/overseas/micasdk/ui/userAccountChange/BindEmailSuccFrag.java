/*
 * Confirmation screen shown once an email is bound. It sets the title to the bind-email string,
 * and its single button ends the host activity through finishActNormal. newInstance always builds
 * a new fragment and does not look up the activity's fragments.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;

/**
 * The email is bound. OK closes the SDK page.
 */
public class BindEmailSuccFrag extends BaseFragment {
    private Button btn_mts_to_do;

    public static BindEmailSuccFrag newInstance(BaseActivity activity) {
        return new BindEmailSuccFrag();
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_bind_email_succ_frag;
    }

    @Override
    protected void initViews() {
        TextView tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        // The title text is set in code here, not taken from the layout.
        tv_mts_title_name.setText(R.string.mts_bind_email);
        btn_mts_to_do = rootView.findViewById(R.id.btn_mts_to_do);
    }

    @Override
    protected void setViewsEvent() {
        btn_mts_to_do.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The button ends the host activity itself instead of going back to an earlier
                // fragment of the flow.
                activity.finishActNormal();
            }
        });
    }

    @Override
    protected void loadData() {

    }
}
