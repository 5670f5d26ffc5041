/*
 * Base of the SDK activities. attachBaseContext wraps the context in the saved SDK language before
 * any resources are read; onCreate builds the page stack, then calls initLayout and initViews in
 * that order. The two dialogs are created on first request, reused afterwards and dismissed in
 * onDestroy. finishActByUser adds the close event to the game's callback on top of finish.
 */
package com.velvibex.overseas.micasdk.base;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.custom.tools.LocaleLanguageTool;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;

/**
 * An SDK activity: shown in the SDK's saved language, with one message dialog, one loading dialog
 * and a page stack (fragBackTool).
 */
public abstract class BaseActivity extends FragmentActivity {
    public FragBackTool fragBackTool;
    private MsgDialog msgDialog;
    private LoadingDialog loadingDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // This has to happen here, before the activity reads any resources; an empty saved code
        // returns newBase unchanged.
        super.attachBaseContext(LocaleLanguageTool.attachBaseContextAdaptByChangeLanguage(
                newBase, ConfigsHelper.getInstance().getLanguageCode(newBase)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initLayout and initViews so subclasses can show their first page from
        // either.
        fragBackTool = new FragBackTool(getSupportFragmentManager());
        initLayout();
        initViews();
    }

    public abstract void initLayout();

    public abstract void initViews();

    /**
     * One instance per activity, created on the first call and returned on every later one.
     */
    public MsgDialog getMsgDialog() {
        if (msgDialog == null) {
            msgDialog = new MsgDialog(this, R.style.CommonTransHalfDialog);
        }
        return msgDialog;
    }

    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.CommonTransHalfDialog, getString(R.string.mts_need_check_net_setting));
        }
        return loadingDialog;
    }

    public void finishActNormal() {
        finish();
    }

    /**
     * The user closed the SDK page: the game hears it once.
     */
    public void finishActByUser() {
        finish();
        InterfaceImpl.getInstance().getSdkCallback().onBack(
                MTSCallBackEventType.SDK_PAGE_CLOSE_BY_USER, CallbackDataCreateU.emptyData());
    }

    @Override
    protected void onDestroy() {
        // Only dialogs that were actually created are dismissed; dismissing them here keeps a
        // dialog window from outliving its destroyed activity.
        if (msgDialog != null) {
            msgDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
