/*
 * Runs one Android fragment for six account flows: registering, forgotten password, changing
 * password, a guest binding a new or an existing email, and third-party binding, picked by a
 * UserAccountChangePageType stored in the arguments. resetUIByType shows the fields and texts for
 * the current type, and text watchers keep the submit button enabled only when that type's
 * required fields are filled. A submit hides the keyboard, waits briefly, checks the network,
 * validates through isUserInputOK and hands the input to one of four presenters built in
 * initPresenter. The presenters answer through the view interface callbacks, which open
 * VerifyEmailFrag or RegisterThenIfNeedBindGuestFrag, or show a notice dialog. The pageType field
 * is shared by every switch here, so it decides the layout, the button rule and the request sent.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.SoftKeyboardU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.baselib.view.tool.InputFilterSpace;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseMultiplePFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.custom.notify.RestPwEmailNoticeDialog;
import com.velvibex.overseas.micasdk.custom.tools.TouchFeedbackAnimationTool;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;
import com.velvibex.overseas.micasdk.ui.privacy.ProtocolType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 用户账号相关页面类
 */
public class UserAccountChangeFrag extends BaseMultiplePFragment implements IChangeOrForgetPswView, IGuestBindView, IRegisterView, IThirdAccountBindView {
    /**
     * Bundle key for the page type: newInstance writes it and initViews reads it back.
     */
    private static final String PAGE_TYPE = "page_type";
    /**
     * Read by resetUIByType, judgeSubmitIsCanClick and onSubmitBtnClick; resetUIByType overwrites
     * it each time the layout is switched.
     */
    private UserAccountChangePageType pageType = UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER;

    private FrameLayout fl_mts_title_back;//返回键
    private TextView tv_mts_title_name;//标题
    private TextView tv_mts_warning;//警告文本
    private FrameLayout fl_mts_account_area;//账号区域
    private EditText edt_mts_account;//账号
    private RelativeLayout rl_mts_psw_area;//密码区域
    private EditText edt_mts_pw;//密码
    private FrameLayout fl_mts_to_see_pw;//查看密码
    private ImageView iv_mts_yes_or_no_see_pw;//是否显示密码
    /**
     * The id is btn_mts_register_and_login, but this button submits every flow, and
     * judgeSubmitIsCanClick recomputes its look and clickability.
     */
    private Button btn_mts_submit;//注册、登录、重置密码、绑定邮箱按钮
    private TextView tv_mts_bind_a_exist_account;//绑定一个已经存在的账号
    /**
     * Toggled by the eye button and forced back to false on every type change, so a new flow
     * always starts with the password masked.
     */
    private boolean isShowPw = false;//是否显示密码

    private Space space_mts_if_bind_a_exist_account_gone;//绑定一个已经存在的账号特殊的占位
    private LinearLayout ll_mts_register_agree_user_private;//注册时同意用户隐私条款区域
    private LinearLayout ll_mts_is_agree_user_private;//是否同意用户隐私条款按钮
    private ImageView iv_mts_is_agree;//是否同意用户隐私条款
    /**
     * Only submitRegister asks isUserInputOK to check this flag, so it has no effect on the other
     * five flows.
     */
    private boolean isAgreeUserPrivate = false;//是否同意用户隐私条款

    /**
     * The four presenters are created in initPresenter; each submit method checks its presenter
     * for null before calling it.
     */
    private RegisterP registerP;
    private ChangeOrForgetP changeOrForgetP;
    private GuestBindP guestBindP;
    private ThirdAccountBindP thirdAccountBindP;

    /**
     * Created lazily by its getter and shown only on the register path; it stays up through the
     * guest-exists check and the register request, and is dismissed in onIsGuestExist,
     * onRegisterSuccess or onRegisterFail.
     */
    private LoadingDialog loadingDialogForIsGuestExitAndRegister;
    /**
     * Created lazily and shared by the forgot and change password success callbacks; onDetach
     * dismisses it if it is showing.
     */
    private RestPwEmailNoticeDialog restPwEmailNoticeDialog;

    /**
     * 说明: 获取页面类型
     */
    public UserAccountChangePageType getPageType() {
        // Lets callers see which flow the fragment currently shows, as last set by resetUIByType.
        return pageType;
    }

    /**
     * 说明: 创建一个实例
     */
    public static UserAccountChangeFrag newInstance(BaseActivity activity, UserAccountChangePageType pageType) {
        // Reuses the fragment registered under this class's canonical name if it still has a built
        // root view; in that case its existing views are switched to the new type right away.
        UserAccountChangeFrag userAccountChangeFrag = (UserAccountChangeFrag) activity.getSupportFragmentManager().findFragmentByTag(UserAccountChangeFrag.class.getCanonicalName());
        if (userAccountChangeFrag == null || userAccountChangeFrag.rootView == null) {
            // A fresh fragment has no views yet, so its layout is chosen later, when initViews
            // reads the arguments.
            userAccountChangeFrag = new UserAccountChangeFrag();
        } else {
            userAccountChangeFrag.resetUIByType(pageType);//重新设置UI
        }
        // The arguments are replaced in both branches, so a later initViews reads the type passed
        // here rather than an older one.
        Bundle bundle = new Bundle();
        bundle.putSerializable(PAGE_TYPE, pageType);
        userAccountChangeFrag.setArguments(bundle);
        return userAccountChangeFrag;
    }

    @Override
    protected int layoutRId() {
        // Layout that supplies every view id looked up in initViews and initPrivacyLinkUI.
        return R.layout.mts_user_account_change_frag;
    }

    @Override
    protected void initViews() {
        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        // The back button is shown for every page type; its click goes through fragBackTool.back.
        fl_mts_title_back.setVisibility(View.VISIBLE);
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        tv_mts_warning = rootView.findViewById(R.id.tv_mts_warning);
        fl_mts_account_area = rootView.findViewById(R.id.fl_mts_account_area);
        edt_mts_account = rootView.findViewById(R.id.edt_mts_account);
        rl_mts_psw_area = rootView.findViewById(R.id.rl_mts_psw_area);
        edt_mts_pw = rootView.findViewById(R.id.edt_mts_pw);
        fl_mts_to_see_pw = rootView.findViewById(R.id.fl_mts_to_see_pw);
        iv_mts_yes_or_no_see_pw = rootView.findViewById(R.id.iv_mts_yes_or_no_see_pw);
        // The submit button is looked up by its register-and-login id; the fragment uses it for
        // every page type.
        btn_mts_submit = rootView.findViewById(R.id.btn_mts_register_and_login);
        tv_mts_bind_a_exist_account = rootView.findViewById(R.id.tv_mts_bind_a_exist_account);
        space_mts_if_bind_a_exist_account_gone = rootView.findViewById(R.id.space_mts_if_bind_a_exist_account_gone);

        /*初始化隐私协议UI*/
        initPrivacyLinkUI();

        // When no type was stored, the page falls back to the register layout.
        Serializable serializable = getArguments().getSerializable(PAGE_TYPE);
        UserAccountChangePageType pageType = UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER;
        if (serializable != null) {
            pageType = (UserAccountChangePageType) serializable;
        }
        // Runs with the type from the arguments, which sets the pageType field and the visible
        // views together.
        resetUIByType(pageType);//重新设置UI
    }

    /**
     * 说明: 初始化隐私协议相关UI
     */
    private void initPrivacyLinkUI() {
        // The agreement row is only made visible by setRegisterUI; every other layout hides it.
        ll_mts_register_agree_user_private = rootView.findViewById(R.id.ll_mts_register_agree_user_private);
        ll_mts_is_agree_user_private = rootView.findViewById(R.id.ll_mts_is_agree_user_private);
        iv_mts_is_agree = rootView.findViewById(R.id.iv_mts_is_agree);

        TextView tv_mts_agree_notice_01_ver2 = rootView.findViewById(R.id.tv_mts_agree_notice_01_ver2);
        // The notice string must contain the link text looked up below, because the span offsets
        // are found by searching for it.
        String mts_register_agree_notice_01_ver2 = getString(R.string.mts_register_agree_notice_01_ver2);
        SpannableString mts_register_agree_notice_01_ver2_spannable_string = new SpannableString(mts_register_agree_notice_01_ver2);
        // Opens the user agreement in a full-screen web view on the host activity when the linked
        // words are tapped.
        ClickableSpan agreement_clickable_span = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                InterfaceImplHelper.getInstance().showFullScreenWebView(activity, ProtocolType.AGREEMENT_PROTOCOL);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                // Opaque red, underlined and fake bold, so the linked words stand out from the
                // rest of the notice.
                ds.setColor(0xFFFF0000);
                ds.setFakeBoldText(true);
            }
        };
        String mts_register_agree_notice_agreement_href = getString(R.string.mts_register_agree_notice_agreement_href);
        // The span covers the first place where the link text appears: if it starts at index 12
        // and is 8 characters long, it covers 12 up to 20, with the end excluded.
        mts_register_agree_notice_01_ver2_spannable_string.setSpan(agreement_clickable_span,
                mts_register_agree_notice_01_ver2.indexOf(mts_register_agree_notice_agreement_href),
                mts_register_agree_notice_01_ver2.indexOf(mts_register_agree_notice_agreement_href) + mts_register_agree_notice_agreement_href.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_mts_agree_notice_01_ver2.setText(mts_register_agree_notice_01_ver2_spannable_string);
        // Without a LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
        tv_mts_agree_notice_01_ver2.setMovementMethod(LinkMovementMethod.getInstance());//must set,ClickableSpan不生效的解决办法

        TextView tv_mts_agree_notice_02_ver2 = rootView.findViewById(R.id.tv_mts_agree_notice_02_ver2);
        String mts_register_agree_notice_02_ver2 = getString(R.string.mts_register_agree_notice_02_ver2);
        SpannableString mts_register_agree_notice_02_ver2_spannable_string = new SpannableString(mts_register_agree_notice_02_ver2);
        // Same setup as the agreement link, but it opens the privacy policy.
        ClickableSpan privacy_clickable_span = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                InterfaceImplHelper.getInstance().showFullScreenWebView(activity, ProtocolType.PRIVACY_PROTOCOL);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(0xFFFF0000);
                ds.setFakeBoldText(true);
            }
        };
        String mts_register_agree_notice_privacy_href = getString(R.string.mts_register_agree_notice_privacy_href);
        // Offsets are found the same way as for the agreement, this time by searching for the
        // privacy link text in the second notice.
        mts_register_agree_notice_02_ver2_spannable_string.setSpan(privacy_clickable_span,
                mts_register_agree_notice_02_ver2.indexOf(mts_register_agree_notice_privacy_href),
                mts_register_agree_notice_02_ver2.indexOf(mts_register_agree_notice_privacy_href) + mts_register_agree_notice_privacy_href.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_mts_agree_notice_02_ver2.setText(mts_register_agree_notice_02_ver2_spannable_string);
        tv_mts_agree_notice_02_ver2.setMovementMethod(LinkMovementMethod.getInstance());//must set,ClickableSpan不生效的解决办法
    }

    /**
     * 说明: 重新设置页面UI
     */
    public void resetUIByType(UserAccountChangePageType pageType) {
        // Assigned before the fields are cleared, so any text watcher fired by the setText calls
        // below already judges against the new type.
        this.pageType = pageType;
        clearTextViewWarning();//清除文本警告
        // Both fields are cleared on every switch; every type needs at least one non-empty field,
        // so an attached watcher leaves the button grey afterwards.
        edt_mts_account.setText("");
        edt_mts_pw.setText("");

        /*init the user private agree ui*/
        isAgreeUserPrivate = false;
        // The agreement and password visibility flags start over on every type change, and their
        // icons and the password's masking are set to match.
        isShowPw = false;
        iv_mts_is_agree.setImageResource(R.drawable.mts_ic_check_nor);
        iv_mts_yes_or_no_see_pw.setImageResource(R.drawable.mts_ic_see_pw_no);
        // Masks the password again, matching the reset eye icon set just above.
        edt_mts_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Each branch sets title, areas, hint, button text and link visibility, so nothing from
        // the previous type is left behind; an unknown type leaves the views as they were.
        switch (pageType) {
            case U_A_C_PAGE_TYPE_REGISTER:
                /*设置注册UI*/
                setRegisterUI();
                break;
            case U_A_C_PAGE_TYPE_FORGET_PSW:
                /*设置忘记密码UI*/
                setForgetPswUI();
                break;
            case U_A_C_PAGE_TYPE_CHANGE_PSW:
                /*设置重置密码UI*/
                setChangePswUI();
                break;
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW:
                /*设置游客绑定新账户UI*/
                setGuestBindNewAccountUI();
                break;
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST:
                /*设置游客绑定已存在账户UI*/
                setGuestBindExistAccountUI();
                break;
            case U_A_C_PAGE_TYPE_THIRD_BIND:
                /*设置第三方账户绑定UI*/
                setThirdBindUI();
                break;
            default:
                break;
        }
    }

    /**
     * 说明: 设置注册UI
     */
    private void setRegisterUI() {
        // Register is the only layout that shows the agreement row, which matches the agreement
        // check done in submitRegister.
        tv_mts_title_name.setText(R.string.mts_registration_text);
        fl_mts_account_area.setVisibility(View.VISIBLE);
        rl_mts_psw_area.setVisibility(View.VISIBLE);
        edt_mts_pw.setHint(R.string.mts_password_hint);//密码
        btn_mts_submit.setText(R.string.mts_register_text);//注册
        tv_mts_bind_a_exist_account.setVisibility(View.GONE);
        space_mts_if_bind_a_exist_account_gone.setVisibility(View.GONE);
        ll_mts_register_agree_user_private.setVisibility(View.VISIBLE);
    }

    /**
     * 说明: 设置忘记密码UI
     */
    private void setForgetPswUI() {
        tv_mts_title_name.setText(R.string.mts_forgot_password);
        fl_mts_account_area.setVisibility(View.VISIBLE);
        rl_mts_psw_area.setVisibility(View.VISIBLE);
        // The password hint asks for a new password, which submitForgetPsw sends with the account.
        edt_mts_pw.setHint(R.string.mts_new_password_hint);//密码
        btn_mts_submit.setText(R.string.mts_send_reset_psw_email);//发送重置密码邮件
        tv_mts_bind_a_exist_account.setVisibility(View.GONE);
        space_mts_if_bind_a_exist_account_gone.setVisibility(View.GONE);
        ll_mts_register_agree_user_private.setVisibility(View.GONE);
    }

    /**
     * 说明: 设置重置密码UI
     */
    private void setChangePswUI() {
        tv_mts_title_name.setText(R.string.mts_reset_psw_text);
        // The account area is hidden because submitChangePsw takes the email from the stored user,
        // not from the field.
        fl_mts_account_area.setVisibility(View.GONE);
        rl_mts_psw_area.setVisibility(View.VISIBLE);
        edt_mts_pw.setHint(R.string.mts_new_password_hint);//密码
        btn_mts_submit.setText(R.string.mts_send_reset_psw_email);//发送重置密码邮件
        tv_mts_bind_a_exist_account.setVisibility(View.GONE);
        space_mts_if_bind_a_exist_account_gone.setVisibility(View.GONE);
        ll_mts_register_agree_user_private.setVisibility(View.GONE);
    }

    /**
     * 说明: 游客绑定一个新账号UI
     */
    private void setGuestBindNewAccountUI() {
        tv_mts_title_name.setText(R.string.mts_bind_email);
        fl_mts_account_area.setVisibility(View.VISIBLE);
        rl_mts_psw_area.setVisibility(View.VISIBLE);
        edt_mts_pw.setHint(R.string.mts_password_hint);//密码
        btn_mts_submit.setText(R.string.mts_register_and_bind_text);//注册并绑定
        // Only this layout offers the link that opens the bind-an-existing-account page.
        tv_mts_bind_a_exist_account.setVisibility(View.VISIBLE);
        space_mts_if_bind_a_exist_account_gone.setVisibility(View.GONE);
        ll_mts_register_agree_user_private.setVisibility(View.GONE);
    }

    /**
     * 说明: 游客绑定一个已存在账号UI
     */
    private void setGuestBindExistAccountUI() {
        tv_mts_title_name.setText(R.string.mts_bind_email);
        fl_mts_account_area.setVisibility(View.VISIBLE);
        // The password area is hidden because this flow sends only the email; the hint is still
        // set but not seen.
        rl_mts_psw_area.setVisibility(View.GONE);
        edt_mts_pw.setHint(R.string.mts_password_hint);//密码
        btn_mts_submit.setText(R.string.mts_send_bind_verify_email);//发送绑定验证邮件
        tv_mts_bind_a_exist_account.setVisibility(View.GONE);
        space_mts_if_bind_a_exist_account_gone.setVisibility(View.GONE);
        ll_mts_register_agree_user_private.setVisibility(View.GONE);
    }

    /**
     * 说明: 设置第三方绑定的UI
     */
    private void setThirdBindUI() {
        tv_mts_title_name.setText(R.string.mts_bind_email);
        fl_mts_account_area.setVisibility(View.VISIBLE);
        // Same fields as registering, but no agreement row, and the request goes to the
        // third-party bind presenter.
        rl_mts_psw_area.setVisibility(View.VISIBLE);
        edt_mts_pw.setHint(R.string.mts_password_hint);//密码
        btn_mts_submit.setText(R.string.mts_register_and_bind_text);//注册并绑定
        tv_mts_bind_a_exist_account.setVisibility(View.GONE);
        space_mts_if_bind_a_exist_account_gone.setVisibility(View.GONE);
        ll_mts_register_agree_user_private.setVisibility(View.GONE);
    }

    @Override
    protected void setViewsEvent() {
        /*返回键事件*/
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Pops this page through the activity's fragment back tool.
                activity.fragBackTool.back();
            }
        });

        /*查看密码事件*/
        fl_mts_to_see_pw.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Changing the transformation method can move the cursor, so its position is saved
                // here and restored after the swap.
                int selectionStart = edt_mts_pw.getSelectionStart();

                isShowPw = !isShowPw;
                iv_mts_yes_or_no_see_pw.setImageResource(isShowPw ? R.drawable.mts_ic_see_pw_yes : R.drawable.mts_ic_see_pw_no);
                if (isShowPw) {
                    // Shows the password as plain text; the else branch masks it again.
                    edt_mts_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edt_mts_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back where it was before the swap.
                edt_mts_pw.setSelection(selectionStart);
            }
        });

        /*提交按钮点击事件*/
        btn_mts_submit.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                SoftKeyboardU.hideSoftKeyboard(activity);
                // The click returns at once; onSubmitBtnClick runs on the main thread 50 ms later
                // and reads the fields as they are then.
                InterfaceImplHelper.mainHandler.postDelayed(() -> onSubmitBtnClick(), 50L);//延迟一个隐藏键盘的时间
            }
        });

        /*绑定一个已存在的账号*/
        tv_mts_bind_a_exist_account.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The page switch waits for the text scale feedback animation to end.
                TouchFeedbackAnimationTool.startTextScaleAnim(v, new TouchFeedbackAnimationTool.AnimListener() {
                    @Override
                    public void onAnimEnd(Animation animation) {
                        // Opens the guest bind-existing page through FoundationActivity rather
                        // than swapping fragments in this container.
                        FoundationActivity.startShow(activity, FragPageEnum.GUEST_BIND_A_EXIST_ACCOUNT);
                    }
                });
            }
        });

        /*是否同意用户隐私条款按钮*/
        ll_mts_is_agree_user_private.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Flips the agreement flag and updates the check icon; only the register submit
                // reads the flag.
                isAgreeUserPrivate = !isAgreeUserPrivate;
                iv_mts_is_agree.setImageResource(isAgreeUserPrivate ? R.drawable.mts_ic_check_sel : R.drawable.mts_ic_check_nor);
            }
        });

        /*账号监听*/
        edt_mts_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit to the account re-evaluates whether submit may be pressed.
                judgeSubmitIsCanClick();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /*密码监听*/
        edt_mts_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit to the password re-evaluates the button the same way.
                judgeSubmitIsCanClick();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /*重置键盘输入过滤规则*/
        edt_mts_account.setFilters(new InputFilter[]{new InputFilterSpace()});
        // setFilters replaces any filters from the layout with just this one, on both fields.
        edt_mts_pw.setFilters(new InputFilter[]{new InputFilterSpace()});
        // Sets the button state once before any typing, so an empty form starts disabled.
        judgeSubmitIsCanClick();
    }

    /**
     * 说明: 判断提交按钮是否可以点击
     */
    private void judgeSubmitIsCanClick() {
        String account = edt_mts_account.getText().toString();
        String password = edt_mts_pw.getText().toString();

        // Stays false for any type not listed, which keeps the button disabled.
        boolean canClick = false;
        switch (pageType) {
            case U_A_C_PAGE_TYPE_REGISTER:
            case U_A_C_PAGE_TYPE_FORGET_PSW:
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW:
            case U_A_C_PAGE_TYPE_THIRD_BIND:
                // Example: on the register page with an account typed and an empty password, this
                // is false and the button turns grey.
                canClick = StringU.isNotNullOrEmpty(account) && StringU.isNotNullOrEmpty(password);
                break;
            case U_A_C_PAGE_TYPE_CHANGE_PSW:
                // Change password hides the account area, so only the password counts.
                canClick = StringU.isNotNullOrEmpty(password);
                break;
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST:
                // Bind-existing hides the password area, so only the account counts.
                canClick = StringU.isNotNullOrEmpty(account);
                break;
            default:
                break;
        }

        btn_mts_submit.setBackgroundResource(canClick ? R.drawable.mts_bg_red_btn_radius_10_selector : R.drawable.mts_bg_gray_btn_radius_10);
        // With clickable off, the view does not deliver clicks, so onSubmitBtnClick cannot run
        // until the rule above is met.
        btn_mts_submit.setClickable(canClick);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public List<BasePresenter> initPresenter() {
        // All four presenters are built each time, whatever the page type, and returned together
        // in one list.
        registerP = new RegisterP();
        changeOrForgetP = new ChangeOrForgetP();
        guestBindP = new GuestBindP();
        thirdAccountBindP = new ThirdAccountBindP();

        List<BasePresenter> basePresenters = new ArrayList<>();
        basePresenters.add(registerP);
        basePresenters.add(changeOrForgetP);
        basePresenters.add(guestBindP);
        basePresenters.add(thirdAccountBindP);

        return basePresenters;
    }

    /**
     * 说明: 提交按钮点击
     */
    private void onSubmitBtnClick() {
        // Clears any warning from an earlier attempt before validating again.
        tv_mts_warning.setText("");

        // With no network, a message dialog is shown and no presenter is called.
        if (!NetU.isNetOK(activity)) {
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }

        // Sends the submit to the handler for the current page type; an unknown type does nothing.
        switch (pageType) {
            case U_A_C_PAGE_TYPE_REGISTER:
                /*注册*/
                submitRegister();
                break;
            case U_A_C_PAGE_TYPE_FORGET_PSW:
                /*忘记密码*/
                submitForgetPsw();
                break;
            case U_A_C_PAGE_TYPE_CHANGE_PSW:
                /*重置密码*/
                submitChangePsw();
                break;
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW:
                /*游客绑定新账号*/
                submitGuestBindaNew();
                break;
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST:
                /*游客绑定已存在账号*/
                submitGuestBindaExist();
                break;
            case U_A_C_PAGE_TYPE_THIRD_BIND:
                /*第三方绑定*/
                submitThirdBind();
                break;
            default:
                break;
        }
    }

    /**
     * 说明: 执行注册
     */
    private void submitRegister() {
        // The values are read now and passed to the guest-exists check; the callbacks read the
        // fields again later.
        String account = edt_mts_account.getText().toString();
        String password = edt_mts_pw.getText().toString();

        /*检测用户输入项*/
        if (!isUserInputOK(true, true, true)) {
            return;
        }

        /*判断游客是否已经存在*/
        if (null != registerP) {
            // The loading dialog goes up before the check and stays through onIsGuestNotExist,
            // which sends the register request without dismissing it.
            getLoadingDialogForIsGuestExitAndRegister().show();
            registerP.isGuestExist(account, password);
        }
    }

    /**
     * 说明: 执行忘记密码
     */
    private void submitForgetPsw() {
        String account = edt_mts_account.getText().toString();
        String password = edt_mts_pw.getText().toString();

        /*检测用户输入项*/
        if (!isUserInputOK(true, true, false)) {
            return;
        }

        if (null != changeOrForgetP) {
            // Sends the typed account and the new password; only the agreement check is skipped.
            changeOrForgetP.forgetPswRequest(account, password);
        }
    }

    /**
     * 说明: 执行重置密码
     */
    private void submitChangePsw() {
        // Changing the password needs a stored user with a token.
        User user = UserHelper.getInstance().getUser(getActivity());

        if (user == null || StringU.isNullOrEmpty(user.getToken())) {
            // With no user or an empty token, a notice is shown, and cancelling it logs the
            // account out through normalLogout.
            InterfaceImplHelper.getInstance().newMsgDialog(activity).setDurationMillis(MsgDialog.DURATION_MEDIUM)
                    .show(getString(R.string.mts_token_invalid))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LogU.e("用户信息已失效，登出当前账户");
                    InterfaceImplHelper.getInstance().normalLogout(activity);
                }
            });
            return;
        }

        String password = edt_mts_pw.getText().toString();

        /*检测用户输入项*/
        if (!isUserInputOK(false, true, false)) {
            return;
        }

        if (null != changeOrForgetP) {
            // Uses the stored user's email, since the account field is hidden on this page.
            changeOrForgetP.changePswRequest(user.getEmail(), password);
        }
    }

    /**
     * 说明: 执行游客绑定新账号
     */
    private void submitGuestBindaNew() {
        User user = UserHelper.getInstance().getUser(getActivity());

        // Without a stored user, the submit quietly does nothing and shows no warning.
        if (null == user) {
            return;
        }

        String account = edt_mts_account.getText().toString();
        String password = edt_mts_pw.getText().toString();

        /*检测用户输入项*/
        if (!isUserInputOK(true, true, false)) {
            return;
        }

        if (null != guestBindP) {
            // The stored user's token goes with the new email and password.
            guestBindP.guestBindaNewAccountRequest(user.getToken(), account, password);
        }
    }

    /**
     * 说明: 执行游客绑定已存在账号
     */
    private void submitGuestBindaExist() {
        String account = edt_mts_account.getText().toString();

        /*检测用户输入项*/
        if (!isUserInputOK(true, false, false)) {
            return;
        }

        if (null != guestBindP) {
            // Only the email is sent; this flow has no password field.
            guestBindP.guestBindaExistAccountRequest(account);
        }
    }

    /**
     * 说明: 执行第三方账号绑定
     */
    private void submitThirdBind() {
        String account = edt_mts_account.getText().toString();
        String password = edt_mts_pw.getText().toString();

        /*检测用户输入项*/
        if (!isUserInputOK(true, true, false)) {
            return;
        }

        if (null != thirdAccountBindP) {
            // Sends the email and password to the third-party bind presenter.
            thirdAccountBindP.thirdBindRequest(account, password);
        }
    }

    /**
     * 说明:检测用户输入项是否正确
     *
     * @param isCheckEmail    是否检测邮件
     * @param isCheckPassword 是否检测密码
     * @param isCheckAgree    是否检测用户隐私协议
     */
    private boolean isUserInputOK(boolean isCheckEmail, boolean isCheckPassword, boolean isCheckAgree) {
        // Checks run in a fixed order (email, then password, then agreement), and only the first
        // failure is reported.
        String account = edt_mts_account.getText().toString();
        String password = edt_mts_pw.getText().toString();

        if (isCheckEmail) {
            // Example: with an empty account and a bad password, only the empty-email notice is
            // shown and false is returned.
            if (StringU.isNullOrEmpty(account)) {
                //邮箱为空
                setTextViewWarning(R.string.mts_email_empty_notice);
                return false;
            } else if (!StringU.isEmail(account)) {
                //邮箱地址格式不正确
                setTextViewWarning(R.string.mts_email_addr_format_notice);
                return false;
            }
        }

        if (isCheckPassword) {
            if (StringU.isNullOrEmpty(password)) {
                //请输入密码
                setTextViewWarning(R.string.mts_please_enter_password);
                return false;
            } else if (!StringU.isPassword(password)) {
                //密码格式不正确
                setTextViewWarning(R.string.mts_psw_format_notice);
                return false;
            }
        }

        if (isCheckAgree) {
            // A missing agreement is reported in a message dialog, not in the inline warning text.
            if (!isAgreeUserPrivate) {//未同意用户隐私条款
                activity.getMsgDialog().setDurationMillis(MsgDialog.DURATION_MEDIUM).show(getString(R.string.mts_register_agree_notice_03));
                return false;
            }
        }

        return true;
    }

    /**
     * 说明: 游客是否存在
     */
    @Override
    public void onIsGuestExist(User guestUser) {
        // A guest was found: the loading dialog is closed and the register continues on the
        // guest-binding page.
        getLoadingDialogForIsGuestExitAndRegister().dismiss();

        String account = edt_mts_account.getText().toString();
        String password = edt_mts_pw.getText().toString();
        // Passes the current field values and the found guest user to the next page, pushed into
        // the SDK container.
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, RegisterThenIfNeedBindGuestFrag.newInstance(activity, account, password, guestUser), true);
    }

    /**
     * 说明: 游客不存在
     */
    @Override
    public void onIsGuestNotExist() {
        String account = edt_mts_account.getText().toString();
        String password = edt_mts_pw.getText().toString();

        if (null != registerP) {
            // No guest exists, so a plain register request is sent; the loading dialog stays up
            // until onRegisterSuccess or onRegisterFail.
            registerP.registerRequest(account, password, false);
        }
    }

    /**
     * 说明: 注册邮箱近期请求失败
     */
    @Override
    public void onRegisterEmailRecentFail() {

    }

    /**
     * 说明: 注册邮箱近期请求成功
     */
    @Override
    public void onRegisterEmailRecentSuccess() {

    }

    /**
     * 说明: 注册请求成功
     */
    @Override
    public void onRegisterSuccess() {
        getLoadingDialogForIsGuestExitAndRegister().dismiss();
        // Moves to email verification as the register flow, using the fields' current values.
        toVerifyEmailFragView(UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER);
    }

    /**
     * 说明: 注册请求失败
     */
    @Override
    public void onRegisterFail() {
        // Only closes the loading dialog; the fields keep their values for another try.
        getLoadingDialogForIsGuestExitAndRegister().dismiss();
    }

    /**
     * 说明: 忘记密码请求成功
     *
     * @param message 提示消息
     */
    @Override
    public void onForgetSuccess(String message) {
        // Shows nothing when the host activity is no longer valid.
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }

        //显示邮件发送通知弹窗，关闭后返回上一页
        getRestPwEmailNoticeDialog().show(message).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Checked again because the cancel can come long after the dialog was shown.
                if (!ActivityU.isActivityValid(activity)) {
                    return;
                }

                // Forgot password returns to the previous page after the notice is closed.
                activity.fragBackTool.back();
            }
        });
    }

    /**
     * 说明: 忘记密码请求失败
     */
    @Override
    public void onForgetFail() {

    }

    /**
     * 说明: 修改密码请求成功
     *
     * @param message 提示消息
     */
    @Override
    public void onChangeSuccess(String message) {
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }

        // Same reusable notice dialog as the forgot-password success.
        getRestPwEmailNoticeDialog().show(message).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!ActivityU.isActivityValid(activity)) {
                    return;
                }

                // Change password finishes the whole activity instead of only going back one page.
                activity.finishActNormal();
            }
        });
    }

    /**
     * 说明: 修改密码请求失败
     */
    @Override
    public void onChangeFail() {

    }

    /**
     * 说明: 游客绑定新账户请求成功
     */
    @Override
    public void onGuestBindANewSuccess() {
        // Guest binding of a new account continues on the verify-email page.
        toVerifyEmailFragView(UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW);
    }

    /**
     * 说明: 游客绑定新账户请求失败
     */
    @Override
    public void onGuestBindANewFail() {

    }

    /**
     * 说明: 游客绑定已存在账户请求成功
     */
    @Override
    public void onGuestBindExistSuccess() {
        // The verify page gets an empty-or-hidden password here, since this flow only collects the
        // email.
        toVerifyEmailFragView(UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST);
    }

    /**
     * 说明: 游客绑定已存在账户请求失败
     */
    @Override
    public void onGuestBindExistFail() {

    }

    /**
     * 说明: 第三方账户绑定请求成功
     */
    @Override
    public void onThirdAccountBindSuccess() {
        // Third-party binding also continues on the verify-email page.
        toVerifyEmailFragView(UserAccountChangePageType.U_A_C_PAGE_TYPE_THIRD_BIND);
    }

    /**
     * 说明: 第三方账户绑定请求失败
     */
    @Override
    public void onThirdAccountBindFail() {

    }

    /**
     * 说明: 跳转到VerifyEmailFrag
     *
     * @param pageType 页面类型
     */
    private void toVerifyEmailFragView(UserAccountChangePageType pageType) {
        // The fields are read when the success callback arrives; since resetUIByType clears hidden
        // fields, a hidden password is normally empty.
        String account = edt_mts_account.getText().toString();
        String password = edt_mts_pw.getText().toString();
        // Pushes VerifyEmailFrag into the SDK container with the page type so it knows which flow
        // to finish.
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, VerifyEmailFrag.newInstance(activity, pageType, account, password, null), true);
    }

    private void clearTextViewWarning() {
        // Used by resetUIByType so a warning never carries over into another page type.
        tv_mts_warning.setText("");
    }

    /**
     * 说明: 设置错误警告文本
     *
     * @param warningStrRId 错误信息字符串ID
     */
    private void setTextViewWarning(int warningStrRId) {
        // Shows the given string resource inline, in the warning text under the title.
        tv_mts_warning.setText(warningStrRId);
    }

    /**
     * 说明: 获取LoadingDialog
     */
    private LoadingDialog getLoadingDialogForIsGuestExitAndRegister() {
        // Built once and reused for the whole register path until onDetach clears it.
        if (null == loadingDialogForIsGuestExitAndRegister) {
            loadingDialogForIsGuestExitAndRegister = new LoadingDialog(getActivity(), getActivity().getString(R.string.mts_need_check_net_setting));
            loadingDialogForIsGuestExitAndRegister.setNeedCountDownTimer(false);
            // Cancelable, so the user can close it with back while waiting on the register
            // requests.
            loadingDialogForIsGuestExitAndRegister.setCancelable(true);
        }

        return loadingDialogForIsGuestExitAndRegister;
    }

    /**
     * 说明: 清除LoadingDialog
     */
    private void clearLoadingDialogForIsGuestExitAndRegister() {
        if (null != loadingDialogForIsGuestExitAndRegister) {
            if (loadingDialogForIsGuestExitAndRegister.isShowing()) {
                loadingDialogForIsGuestExitAndRegister.dismiss();
            }

            // Set to null so the next use builds a new dialog for whatever activity the fragment
            // is attached to then.
            loadingDialogForIsGuestExitAndRegister = null;
        }
    }

    /**
     * 说明: 清除重置密码成功的通知窗
     */
    private void clearRestPwEmailNoticeDialog() {
        // Only a dialog that is showing is dismissed and dropped; one that is not showing is kept
        // for reuse.
        if (null != restPwEmailNoticeDialog && restPwEmailNoticeDialog.isShowing()) {
            restPwEmailNoticeDialog.dismiss();
            restPwEmailNoticeDialog = null;
        }
    }

    /**
     * 说明: 获取RestPwEmailNoticeDialog
     */
    private RestPwEmailNoticeDialog getRestPwEmailNoticeDialog() {
        if (null == restPwEmailNoticeDialog) {
            restPwEmailNoticeDialog = new RestPwEmailNoticeDialog(activity);
        }

        return restPwEmailNoticeDialog;
    }

    /**
     * Both dialogs are released before the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        /*清除LoadingDialog*/
        clearLoadingDialogForIsGuestExitAndRegister();
        /*清除重置密码成功通知窗*/
        clearRestPwEmailNoticeDialog();

        super.onDetach();
    }
}
