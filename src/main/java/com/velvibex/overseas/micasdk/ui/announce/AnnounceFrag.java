/*
 * Shows the stored announcement text as HTML in a WebView placed inside a scroll view. A vertical
 * seek bar and a fast-scroll control are kept in step with that scroll view through
 * ScrollViewSeekBarFastScrollTool. initViews binds the views, configures the WebView and loads the
 * content, and setViewsEvent wires the listeners. Tapped http or https links open outside the app
 * with ACTION_VIEW, and any other link scheme shows an error dialog. The confirm button can mark
 * the announcement as read for today, then clears fragBackTool and passes control to
 * startLoginOrAutoLogin.
 */
package com.velvibex.overseas.micasdk.ui.announce;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.HtmlAdaptU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.custom.tools.ScrollViewSeekBarFastScrollTool;
import com.velvibex.overseas.micasdk.custom.views.AgreementScrollView;
import com.velvibex.overseas.micasdk.custom.views.FastScrollControllerView;
import com.velvibex.overseas.micasdk.custom.views.seek.OnRangeChangedListener;
import com.velvibex.overseas.micasdk.custom.views.seek.RangeSeekBar;
import com.velvibex.overseas.micasdk.custom.views.seek.VerticalRangeSeekBar;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;

public class AnnounceFrag extends BaseFragment implements IBaseView {

    private AgreementScrollView sv_mts_announce;
    private WebView wv_mts_announce_detail;
    private FastScrollControllerView fscv_mts_fast_scroll_for_content;
    private VerticalRangeSeekBar seek_mts_announce;
    private LinearLayout ll_mts_to_click_today_no_notice;
    private ImageView iv_mts_is_today_notice;
    private TextView tv_mts_is_today_notice;
    private Button btn_mts_announce_make_sure;

    /**
     * Toggled by the "not today" row and read only when the confirm button is pressed.
     */
    private boolean isCheckTodayNo = false;
    /**
     * Shared by onPageStarted's delayed task and onPageFinished, and whichever of them runs first
     * sets it false. Example: if the page finishes at 200 ms, the task at 500 ms sees false and no
     * dialog appears. If it finishes at 800 ms, the task shows the dialog at 500 ms and
     * onPageFinished dismisses it. The flag is set true only in initWebView, so only the first
     * load after initViews can show the dialog.
     */
    private boolean isLoadingStillNeed = true;

    private MsgDialog msgDialog;

    public AnnounceFrag() {
    }

    /**
     * Reuses the fragment the activity's fragment manager holds under the canonical class name
     * tag, but only while its rootView still exists; otherwise it creates a fresh instance.
     */
    public static AnnounceFrag newInstance(BaseActivity activity) {

        AnnounceFrag fragment = (AnnounceFrag) activity.getSupportFragmentManager().findFragmentByTag(AnnounceFrag.class.getCanonicalName());
        if (fragment == null || fragment.rootView == null) {
            fragment = new AnnounceFrag();
        }
        return fragment;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_announce_frag;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView) {

    }

    @Override
    protected void initViews() {
        sv_mts_announce = rootView.findViewById(R.id.sv_mts_announce);
        wv_mts_announce_detail = rootView.findViewById(R.id.wv_mts_announce_detail);
        seek_mts_announce = rootView.findViewById(R.id.seek_mts_announce);
        ll_mts_to_click_today_no_notice = rootView.findViewById(R.id.ll_mts_to_click_today_no_notice);
        iv_mts_is_today_notice = rootView.findViewById(R.id.iv_mts_is_today_notice);
        tv_mts_is_today_notice = rootView.findViewById(R.id.tv_mts_is_today_notice);
        btn_mts_announce_make_sure = rootView.findViewById(R.id.btn_mts_announce_make_sure);
        fscv_mts_fast_scroll_for_content = rootView.findViewById(R.id.fscv_mts_fast_scroll_for_content);

        initWebView();
        setAnnounceDetail();
    }

    /**
     * JavaScript is off and caching is disabled. The background is transparent so the layout
     * behind the WebView shows through the announcement.
     */
    private void initWebView() {
        wv_mts_announce_detail.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = wv_mts_announce_detail.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);


        isLoadingStillNeed = true;
        wv_mts_announce_detail.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    if (isLoadingStillNeed) {
                        isLoadingStillNeed = false;
                        if (!ActivityU.isActivityValid(activity)) {
                            return;
                        }
                        activity.getLoadingDialog().show();
                    }
                }, 500L);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoadingStillNeed = false;
                if (!ActivityU.isActivityValid(activity)) {
                    return;
                }
                activity.getLoadingDialog().dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The hit-test type tells a tap on a link apart from other navigation. A null
                // result, or any non-anchor type, loads the URL inside this WebView. The method
                // always returns true, so every load happens through the explicit loadUrl calls
                // here.
                WebView.HitTestResult result = view.getHitTestResult();
                if (null == result) {
                    view.loadUrl(url);
                    return true;
                }
                int type = result.getType();
                if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    //点击链接
                    if (!ActivityU.isActivityValid(activity)) {
                        return true;
                    }
                    if (!url.startsWith("https://") && !url.startsWith("http://")) {
                        msgDialog = InterfaceImplHelper.getInstance().newMsgDialog(activity)
                                .show(getString(R.string.mts_announce_href_is_wrong));
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                    }
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }
        });

    }

    private void setAnnounceDetail() {
        String announceContent = ConfigsHelper.getInstance().getAnnounce();
        // With null or empty content, nothing is loaded, the WebView stays blank, and the update
        // time is not saved. Otherwise the update time is recorded right after the load is
        // started.
        if (!StringU.isNullOrEmpty(announceContent)) {
            String text = HtmlAdaptU.adapt(announceContent, null);
            // With a null base URL, relative links in the HTML have nothing to resolve against.
            wv_mts_announce_detail.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
            ConfigsHelper.getInstance().saveAnnounceUpdateTime(activity);

        }
    }

    @Override
    protected void setViewsEvent() {
        //设置滚动联动
        sv_mts_announce.setOnCustomScrollChangeListener(new AgreementScrollView.OnCustomScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                ScrollViewSeekBarFastScrollTool.scrollSeekBar(sv_mts_announce, seek_mts_announce);
            }
        });

        //设置拖动联动
        seek_mts_announce.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // isFromUser is passed through so the tool can tell user drags from changes caused
                // by scrollSeekBar.
                ScrollViewSeekBarFastScrollTool.seekBarToScrollScrollView(sv_mts_announce, seek_mts_announce, leftValue, isFromUser);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });


        fscv_mts_fast_scroll_for_content.setOnMoveCallback(new FastScrollControllerView.OnMoveCallback() {
            @Override
            public void offsetX(int offsetX) {
                //do nothing
            }

            @Override
            public void offsetY(int offsetY) {
                //设置垂直移动联动的处理逻辑
                ScrollViewSeekBarFastScrollTool.fastToScrollSeekAndScrollView(offsetY, sv_mts_announce, seek_mts_announce);
            }
        });


        ll_mts_to_click_today_no_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox icon and the label colour are switched together from the new flag
                // value.
                isCheckTodayNo = !isCheckTodayNo;
                iv_mts_is_today_notice.setImageResource(isCheckTodayNo ? R.drawable.mts_ic_check_sel : R.drawable.mts_ic_check_nor);
                tv_mts_is_today_notice.setTextColor(getResources().getColor(isCheckTodayNo ? R.color.mts_red_highlight : R.color.mts_white_FFF));
            }
        });

        //进入登录或自动登录
        btn_mts_announce_make_sure.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // setAnnounceRead is called only when the box is checked; without it, the
                // announcement is not marked as read for today.
                if (isCheckTodayNo) {
                    //今日关闭
                    ConfigsHelper.getInstance().setAnnounceRead(activity);
                }
                // Clears fragBackTool before handing off to login or auto-login.
                activity.fragBackTool.clear();
                InterfaceImpl.getInstance().startLoginOrAutoLogin(activity);
            }
        });
    }

    @Override
    protected void loadData() {
        //do nothing
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes a link-error dialog left open so it does not stay on screen after the fragment
        // stops.
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Loading is stopped before the WebView is destroyed. The field is then nulled, so a
        // repeated onDestroy skips this block, and this runs before super.onDestroy.
        if (wv_mts_announce_detail != null) {
            wv_mts_announce_detail.stopLoading();
            wv_mts_announce_detail.destroy();
            wv_mts_announce_detail = null;
        }
        super.onDestroy();
    }
}
