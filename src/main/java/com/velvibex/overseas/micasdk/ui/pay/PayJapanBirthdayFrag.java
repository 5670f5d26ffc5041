/*
 * Collects a birth year and month before a payment may continue. The confirm button parses both
 * fields and checks their range. If a value is out of range it shows the warning and stops.
 * Otherwise it saves the values through PayHelper, finishes the host activity and resumes the pay
 * with the parameters held by the FoundationActivity host. The close button goes through
 * onPreBack, which finishes the activity and reports the pay as failed. newInstance reuses a
 * fragment already registered under this class's canonical name, but only while its views exist.
 */
package com.velvibex.overseas.micasdk.ui.pay;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;

import java.util.Calendar;

/**
 * Asks the user's birth year and month before a pay in Japanese. Confirming saves them and the
 * pending pay (the page's pay_params) goes on; closing or back cancels the pay.
 */
public class PayJapanBirthdayFrag extends BaseFragment {
    private FrameLayout fl_mts_title_close;
    private EditText edt_mts_birth_year;
    private EditText edt_mts_birth_month;
    private TextView tv_mts_warning;
    private Button btn_mts_birthday_make_sure;

    public static PayJapanBirthdayFrag newInstance(BaseActivity activity) {
        // The lookup only finds a fragment that was added with the canonical class name as its
        // tag.
        PayJapanBirthdayFrag frag = (PayJapanBirthdayFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(PayJapanBirthdayFrag.class.getCanonicalName());
        // A found fragment whose rootView is null has no views yet, so a fresh instance is used
        // instead; the same happens when none is found.
        if (frag == null || frag.rootView == null) {
            frag = new PayJapanBirthdayFrag();
        }
        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_pay_japan_birthday_frag;
    }

    @Override
    protected void initViews() {
        fl_mts_title_close = rootView.findViewById(R.id.fl_mts_title_close);
        edt_mts_birth_year = rootView.findViewById(R.id.edt_mts_birth_year);
        edt_mts_birth_month = rootView.findViewById(R.id.edt_mts_birth_month);
        tv_mts_warning = rootView.findViewById(R.id.tv_mts_warning);
        btn_mts_birthday_make_sure = rootView.findViewById(R.id.btn_mts_birthday_make_sure);
    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_close.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                onPreBack();
            }
        });
        btn_mts_birthday_make_sure.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // toInt turns a blank or non-numeric field into 0, and 0 then fails the range
                // check below, so such input only brings up the warning.
                int year = toInt(edt_mts_birth_year);
                int month = toInt(edt_mts_birth_month);
                // The year must lie between 1900 and the device's current year, both included, and
                // the month between 1 and 12. For example, year 1985 with month 13 fails on the
                // month and nothing is saved, while 1985 with 7 passes.
                if (year < 1900 || year > Calendar.getInstance().get(Calendar.YEAR) || month < 1 || month > 12) {
                    tv_mts_warning.setVisibility(View.VISIBLE);
                    return;
                }
                // The birthday is saved before the activity finishes and the pay resumes, so the
                // saved values are already stored when goOnPay runs.
                PayHelper.getInstance().saveBirthday(activity, year, month);
                activity.finishActNormal();
                // The cast assumes the host is a FoundationActivity; any other host throws
                // ClassCastException here, after the birthday was saved and the activity finished.
                PayHelper.getInstance().goOnPay(((FoundationActivity) activity).getPayParams());
            }
        });
    }

    @Override
    protected void loadData() {

    }

    /**
     * Trims surrounding spaces first, so " 7 " gives 7. An empty string, letters or a number too
     * large for an int throw NumberFormatException, and the catch returns 0 for all of them.
     */
    private static int toInt(EditText editText) {
        try {
            return Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Back or close: the pay is cancelled before any order exists.
     */
    public void onPreBack() {
        // The activity is finished first, and then the failure is reported through payFail with no
        // argument object.
        activity.finishActNormal();
        PayHelper.getInstance().payFail(null);
    }
}
