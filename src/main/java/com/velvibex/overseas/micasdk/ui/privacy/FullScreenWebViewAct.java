/*
 * Shows a titled web page over the whole screen. initViews reads the title and URL from the
 * launching intent, makes the back control finish the activity and starts loading the page.
 * onDestroy destroys the WebView before the base class teardown runs.
 */
package com.velvibex.overseas.micasdk.ui.privacy;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;

/**
 * A web page over the whole screen: the title (extra "key_title_name"), the page (extra
 * "key_webview_url") and a back button.
 */
public class FullScreenWebViewAct extends BaseActivity {
    private WebView wv_mts_full_screen;

    @Override
    public void initLayout() {
        setContentView(R.layout.mts_full_screen_web_view_act);
    }

    @Override
    public void initViews() {
        TextView tv_mts_title_name = findViewById(R.id.tv_mts_title_name);
        wv_mts_full_screen = findViewById(R.id.wv_mts_full_screen);

        // If the extra is absent, getStringExtra returns null and the title shows no text.
        tv_mts_title_name.setText(getIntent().getStringExtra("key_title_name"));
        findViewById(R.id.fl_mts_title_back).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                finish();
            }
        });
        // Links open inside this page.
        wv_mts_full_screen.setWebViewClient(new WebViewClient());
        wv_mts_full_screen.loadUrl(getIntent().getStringExtra("key_webview_url"));
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, so its resources are released while the
        // activity is being torn down; it must not be touched after this call.
        wv_mts_full_screen.destroy();
        super.onDestroy();
    }
}
