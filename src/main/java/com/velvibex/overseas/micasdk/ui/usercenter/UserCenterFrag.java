/*
 * Builds the SDK's user-center page from the stored user. initViews reads the user once and shows
 * its email, a guest label or its third-party platform name; it shows either change-password or
 * bind-email, and picks the page that bind opens. setViewsEvent then wires every control to close
 * the page, open a FoundationActivity page, log out, or start customer service. Customer service
 * sets up the cs module with the init params' cs URLs, the user's token and the channel id. It
 * then asks the cs server for the current problem and opens the issue screen on that problem or
 * empty.
 */
package com.velvibex.overseas.micasdk.ui.usercenter;

import android.content.Intent;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.cs.config.CSConfig;
import com.velvibex.cs.repository.http.ApiClientCS;
import com.velvibex.cs.repository.modle.ProblemInfo;
import com.velvibex.cs.ui.issues.IssuesSubmitAct;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;

/**
 * Shows the logged-in account and what can be done with it: change the password (an account with
 * an email), bind an email (a guest, or a third-party account without one), customer service,
 * log out.
 */
public class UserCenterFrag extends BaseFragment {
    private FrameLayout fl_mts_title_close;
    private Button btn_mts_change_psw;
    private Button btn_mts_bind_email;
    private Button btn_mts_logout;
    private View ll_mts_to_customer_service;
    private FragPageEnum bindPage;

    public static UserCenterFrag newInstance(BaseActivity activity) {
        return new UserCenterFrag();
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_user_center_frag;
    }

    @Override
    protected void initViews() {
        TextView tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        tv_mts_title_name.setText(R.string.mts_user_center);
        fl_mts_title_close = rootView.findViewById(R.id.fl_mts_title_close);
        fl_mts_title_close.setVisibility(View.VISIBLE);
        TextView tv_mts_account = rootView.findViewById(R.id.tv_mts_account);
        btn_mts_change_psw = rootView.findViewById(R.id.btn_mts_change_psw);
        btn_mts_bind_email = rootView.findViewById(R.id.btn_mts_bind_email);
        btn_mts_logout = rootView.findViewById(R.id.btn_mts_logout);
        ll_mts_to_customer_service = rootView.findViewById(R.id.ll_mts_to_customer_service);

        // FoundationActivity shows this page only with a stored user.
        User user = UserHelper.getInstance().getUser(activity);
        // The email alone decides both buttons and the label's first choice; the guest flag and
        // the platform matter only when there is no email. Example: a Google account with no email
        // shows "google" and the bind button.
        boolean hasEmail = StringU.isNotNullOrEmpty(user.getEmail());
        if (hasEmail) {
            tv_mts_account.setText(user.getEmail());
        } else if (user.getIsGuest() == 1) {
            tv_mts_account.setText(R.string.mts_guest_account);
        } else {
            tv_mts_account.setText(user.getThirdPlatform());
        }
        // The two buttons exclude each other for any user: one is visible and the other is gone.
        btn_mts_change_psw.setVisibility(hasEmail ? View.VISIBLE : View.GONE);
        btn_mts_bind_email.setVisibility(hasEmail ? View.GONE : View.VISIBLE);
        // Chosen here once from isGuest, even when the bind button is hidden. isGuest 1 opens the
        // guest bind page; any other value opens the third-party bind page.
        bindPage = user.getIsGuest() == 1 ? FragPageEnum.GUEST_BIND_A_NEW_ACCOUNT : FragPageEnum.THIRD_BIND;
    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_close.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.finishActByUser();
            }
        });

        btn_mts_change_psw.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                FoundationActivity.startShow(activity, FragPageEnum.CHANGE_PSW);
            }
        });

        btn_mts_bind_email.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                FoundationActivity.startShow(activity, bindPage);
            }
        });

        ll_mts_to_customer_service.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                toCustomerService();
            }
        });

        btn_mts_logout.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The game hears this as LOGOUT_SUCCESS, carrying the login's token, and the page
                // finishes, as the account tests check.
                InterfaceImplHelper.getInstance().normalLogout(activity);
            }
        });
    }

    /**
     * Customer service runs on the init params' cs servers for this user. A problem still open (in
     * review, in service, or closed by the staff and not rated yet) opens on its own screen.
     */
    private void toCustomerService() {
        // Read on every tap, so a re-init or a new login since the page opened is used.
        ArrayMap<MTSInitParamKey, String> initParams = InterfaceImpl.getInstance().getmInitParams();
        CSConfig.init(initParams.get(MTSInitParamKey.SDK_CS_BASE_URL), initParams.get(MTSInitParamKey.SDK_CS_OSS_URL),
                UserHelper.getInstance().getToken(activity), initParams.get(MTSInitParamKey.GAME_CHANNEL_ID));
        // A failed response and a null data both leave problemInfo null, which opens an empty
        // submit screen.
        ApiClientCS.getInstance().getCurrentProblem().subscribe(response -> {
            ProblemInfo problemInfo = response.isSuccess() ? response.getData() : null;
            // The reply can come after the page has closed; then nothing is started.
            if (!ActivityU.isActivityValid(activity)) {
                return;
            }
            // Examples: status 0 or 1 reopens the problem, and so does status 3 with score 0.
            // Status 3 with score 4, or status 2, opens a new submit screen.
            if (problemInfo != null && (problemInfo.getStatus() <= 1
                    || problemInfo.getStatus() == 3 && problemInfo.getScore() == 0)) {
                // The problem travels as the "problem_info" extra, which CustomerServiceEntryTest
                // reads back with getSerializableExtra.
                activity.startActivity(new Intent(activity, IssuesSubmitAct.class).putExtra("problem_info", problemInfo));
            } else {
                IssuesSubmitAct.startShow(activity);
            }
        }, throwable -> activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting)));
    }

    @Override
    protected void loadData() {

    }
}
