/*
 * Shows two buttons and turns the first tap on either into one call to onChoice. onChoice reports
 * the answer through the callback kept by InterfaceImpl, launches the store listing for a like,
 * and finishes the activity. The isAnswered flag keeps a second tap from repeating any of that.
 */
package com.velvibex.overseas.micasdk.ui.appreview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;

/**
 * Asks whether the player likes the game. The answer goes once to the game's IOnAppReviewChoice;
 * a yes also opens the game's page in the store. Either answer closes the page.
 */
public class AppReviewFrag extends BaseFragment {
    private Button btn_mts_app_review_not_like;
    private Button btn_mts_app_review_like;

    /**
     * Shared by both buttons, so tapping like and then not-like quickly still reports only the
     * first answer.
     */
    private boolean isAnswered = false;

    /**
     * Reuses the fragment already registered under this class's canonical name if its view was
     * built, otherwise makes a new one.
     */
    public static AppReviewFrag newInstance(BaseActivity activity) {
        AppReviewFrag frag = (AppReviewFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(AppReviewFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null) {
            frag = new AppReviewFrag();
        }
        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_app_review_frag;
    }

    @Override
    protected void initViews() {
        btn_mts_app_review_not_like = rootView.findViewById(R.id.btn_mts_app_review_not_like);
        btn_mts_app_review_like = rootView.findViewById(R.id.btn_mts_app_review_like);
    }

    @Override
    protected void setViewsEvent() {
        btn_mts_app_review_not_like.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                onChoice(false);
            }
        });
        btn_mts_app_review_like.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                onChoice(true);
            }
        });
    }

    @Override
    protected void loadData() {

    }

    private void onChoice(boolean isLike) {
        if (isAnswered) {
            return;
        }
        isAnswered = true;
        IOnAppReviewChoice onAppReviewChoice = InterfaceImpl.getInstance().getmOnAppReviewChoice();
        // The game may not have set a callback; the store launch and closing still happen without
        // it.
        if (onAppReviewChoice != null) {
            onAppReviewChoice.onChoice(isLike);
        }
        if (isLike) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                LogU.e("no store app to rate the game in: " + e.getMessage());
            }
        }
        activity.finishActNormal();
    }
}
