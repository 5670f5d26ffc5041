/*
 * Screen where a user writes a problem report, picks the date and time it happened, attaches up to
 * three pictures and submits it through the presenter. After submission, or when opened with a
 * "problem_info" extra, it swaps the form for a result panel and polls the problem's status. Text
 * watchers and picker callbacks call judgeBtnIsCanClick to restyle the submit button. The date and
 * time picks live in static fields shared with the two nested picker fragments, which read them to
 * preset their dialogs. The poll is started in isShowResult, released in onStop and restarted in
 * onRestart, and it ends by opening the staff-service screen or showing a rejection notice.
 */
package com.velvibex.cs.ui.issues;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnItemClick;
import com.velvibex.baselib.view.callback.OnItemDel;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.cs.R;
import com.velvibex.cs.base.BaseBindPActivity;
import com.velvibex.cs.base.BasePresenter;
import com.velvibex.cs.custom.BigPicLookDialog;
import com.velvibex.cs.repository.http.poll.OnProblemInfoQueriedCallback;
import com.velvibex.cs.repository.http.poll.QueryUsersProblemPoll;
import com.velvibex.cs.repository.modle.ProblemInfo;
import com.velvibex.cs.tools.ChosePicsHelper;
import com.velvibex.cs.tools.luban.OnCompressListener;
import com.velvibex.cs.ui.adapter.PicsUploadRVAdapter;
import com.velvibex.cs.ui.staffservice.StaffServiceAct;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 提交问题页面
 */
public class IssuesSubmitAct extends BaseBindPActivity implements IssuesSubmitView {
    /*标题栏*/
    private LinearLayout ll_mts_cs_title_back;
    private TextView tv_mts_cs_title_back_name;

    private NestedScrollView sv_mts_cs_issues_submit;           //内部可滑动布局
    private LinearLayout ll_mts_cs_issues_submit;               //sv_mts_cs_issues_submit的子布局，用于获取焦点
    private EditText edt_mts_cs_issues_content;                 //提交问题输入
    private TextView tv_mts_cs_issues_content_count;            //提交问题字数统计
    private LinearLayout ll_mts_cs_upload_pics;                 //点击上传图片
    private RecyclerView rv_mts_cs_pre_upload_pics;             //展示要上传的图片
    private Button btn_mts_cs_choice_date, btn_mts_cs_choice_time;  //选择日期，选择时间
    private EditText edt_mts_cs_issues_step;                    //描述步骤
    private TextView tv_mts_cs_issues_step_count;               //描述问题步骤字词统计
    private Button btn_mts_cs_submit;                           //提交按钮

    private FrameLayout fl_mts_cs_submit_result;                //展示问题提交结果
    private TextView tv_mts_cs_submit_result;                   //展示问题提交结果

    /**
     * Absolute paths of the pictures waiting for upload. The adapter is built on this same list,
     * so every change here must be followed by notifyDataSetChanged. addPicInList keeps it at no
     * more than 3 entries.
     */
    private List<String> picPreUpPathList = new ArrayList<>();  //本地图片待上传
    private PicsUploadRVAdapter picsUploadRVAdapter;
    /**
     * Typed reference to the presenter returned by initPresenter, kept so the submit, load and
     * releaseUpload calls can be made directly.
     */
    private IssuesSubmitP issuesSubmitP;
    private ChosePicsHelper chosePicsHelper;

    /**
     * Static so the static nested picker fragments can read them, which also means the values
     * outlive a single activity instance within the process. -1 means not picked yet. choiceMonth
     * is stored 1-based, which is why the checks test it with > 0 instead of != -1.
     */
    private static int choiceYear = -1, choiceMonth = -1, choiceDay = -1,    //选择的年月日
            choiceHourOfDay = -1, choiceMinute = -1;                    //选择的24H时 分
    /**
     * Starts at the time the class was loaded and is overwritten only once all five pick values
     * are set. set(y, m, d, h, min) leaves its seconds and milliseconds untouched. Submit reads it
     * as epoch seconds.
     */
    private static Calendar choiceCalendar = Calendar.getInstance();    //展示选择的年月日时分

    /**
     * Created lazily and reused only by showInputLimitNotice, so repeated overflows do not stack
     * new dialogs.
     */
    private MsgDialog msgDialog;

    /**
     * Filled from the intent extra in loadData; when it is non-null the screen opens directly on
     * the result panel.
     */
    private ProblemInfo problemInfo;
    /**
     * Casts the context to Activity to apply the fade transition, so a non-Activity context fails
     * with ClassCastException after the activity has already been started.
     */
    public static void startShow(Context context) {
        context.startActivity(new Intent(context, IssuesSubmitAct.class));
        ((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public BasePresenter initPresenter() {
        return issuesSubmitP = new IssuesSubmitP();
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mts_cs_act_issues_submit);
        // The same count of 3 is the cap checked by the upload click and by addPicInList.
        chosePicsHelper = new ChosePicsHelper(this, 3);
    }

    @Override
    public void initViews() {
        ll_mts_cs_title_back = findViewById(R.id.ll_mts_cs_title_back);
        tv_mts_cs_title_back_name = findViewById(R.id.tv_mts_cs_title_back_name);


        sv_mts_cs_issues_submit = findViewById(R.id.sv_mts_cs_issues_submit);
        ll_mts_cs_issues_submit = findViewById(R.id.ll_mts_cs_issues_submit);
        edt_mts_cs_issues_content = findViewById(R.id.edt_mts_cs_issues_content);
        tv_mts_cs_issues_content_count = findViewById(R.id.tv_mts_cs_issues_content_count);
        ll_mts_cs_upload_pics = findViewById(R.id.ll_mts_cs_upload_pics);
        rv_mts_cs_pre_upload_pics = findViewById(R.id.rv_mts_cs_pre_upload_pics);

        btn_mts_cs_submit = findViewById(R.id.btn_mts_cs_submit);
        fl_mts_cs_submit_result = findViewById(R.id.fl_mts_cs_submit_result);
        tv_mts_cs_submit_result = findViewById(R.id.tv_mts_cs_submit_result);

        btn_mts_cs_choice_date = findViewById(R.id.btn_mts_cs_choice_date);
        btn_mts_cs_choice_time = findViewById(R.id.btn_mts_cs_choice_time);
        edt_mts_cs_issues_step = findViewById(R.id.edt_mts_cs_issues_step);
        tv_mts_cs_issues_step_count = findViewById(R.id.tv_mts_cs_issues_step_count);

        tv_mts_cs_title_back_name.setText(getString(R.string.mts_cs_title_x_game_cs_center));
        // With reverseLayout set to true, the first path in the list is drawn at the far end of
        // the horizontal row, not at its start.
        rv_mts_cs_pre_upload_pics.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        // Keeps this horizontal list from passing scroll gestures to the surrounding
        // NestedScrollView.
        rv_mts_cs_pre_upload_pics.setNestedScrollingEnabled(false);
        rv_mts_cs_pre_upload_pics.setHasFixedSize(true);


    }

    @Override
    public void setViewsEvent() {
        ll_mts_cs_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                onBackPressed();
            }
        });

        // While a finger is down or moving, this asks the ancestors not to intercept, so a drag
        // scrolls the text inside the box instead of the page. It releases on ACTION_UP and
        // returns false, so the EditText still handles the event itself (focus and cursor).
        edt_mts_cs_issues_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        edt_mts_cs_issues_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs before the length check, so on overflow it runs a second time when the
                // trimmed text is set below.
                judgeBtnIsCanClick();
                //检测输入最大值
                if (s.length() <= 999) {
                    tv_mts_cs_issues_content_count.setText(s.length() + "/999");
                } else {
                    showInputLimitNotice();
                    CharSequence limit_s = s.subSequence(0, 999);
                    edt_mts_cs_issues_content.setText(limit_s);
                    edt_mts_cs_issues_content.setSelection(edt_mts_cs_issues_content.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // One fragment is created here and reused for every click on the date button. Its listener
        // is the only path by which a picked date reaches the activity.
        final DatePickerFragment datePickerFragment = new DatePickerFragment(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                LogU.d("DatePickerDialog onDateSet year = %d ; month = %d ; day = %d", year, month, dayOfMonth);
                IssuesSubmitAct.choiceYear = year;
                // DatePicker months are 0-based. A picked month of 2 is stored as 3 and printed as
                // "03". Days below 10 get the same zero padding.
                IssuesSubmitAct.choiceMonth = month + 1;
                IssuesSubmitAct.choiceDay = dayOfMonth;
                btn_mts_cs_choice_date.setText(new StringBuilder().append(IssuesSubmitAct.choiceYear).append("-")
                        .append(IssuesSubmitAct.choiceMonth < 10 ? ("0" + IssuesSubmitAct.choiceMonth) : IssuesSubmitAct.choiceMonth)
                        .append("-").append(IssuesSubmitAct.choiceDay < 10 ? ("0" + IssuesSubmitAct.choiceDay) : IssuesSubmitAct.choiceDay));
                // The calendar is updated only when the date and the time have both been picked,
                // whichever is picked last. Otherwise choiceCalendar keeps its earlier value.
                if (IssuesSubmitAct.choiceYear != -1 && IssuesSubmitAct.choiceMonth > 0 && IssuesSubmitAct.choiceDay != -1
                        && IssuesSubmitAct.choiceHourOfDay != -1 && IssuesSubmitAct.choiceMinute != -1) {
                    // Converts the stored 1-based month back to Calendar's 0-based month.
                    IssuesSubmitAct.choiceCalendar.set(IssuesSubmitAct.choiceYear, IssuesSubmitAct.choiceMonth - 1, IssuesSubmitAct.choiceDay, IssuesSubmitAct.choiceHourOfDay, IssuesSubmitAct.choiceMinute);
                }
                judgeBtnIsCanClick();
            }
        });
        btn_mts_cs_choice_date.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                datePickerFragment.show(getSupportFragmentManager(), "issuesDatePicker");
            }
        });

        final TimePickerFragment timePickerFragment = new TimePickerFragment(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                LogU.d("TimePickerDialog onTimeSet hourOfDay = %d ; minute = %d", hourOfDay, minute);
                IssuesSubmitAct.choiceHourOfDay = hourOfDay;    //选择24时
                IssuesSubmitAct.choiceMinute = minute;
                // Pads both parts to two digits: hour 9 and minute 5 become "09:05". The hour is
                // always the 24-hour value delivered by the picker.
                btn_mts_cs_choice_time.setText(new StringBuilder().append(IssuesSubmitAct.choiceHourOfDay < 10 ? ("0" + IssuesSubmitAct.choiceHourOfDay) : IssuesSubmitAct.choiceHourOfDay)
                        .append(":").append(IssuesSubmitAct.choiceMinute < 10 ? ("0" + IssuesSubmitAct.choiceMinute) : IssuesSubmitAct.choiceMinute));
                if (IssuesSubmitAct.choiceYear != -1 && IssuesSubmitAct.choiceMonth > 0 && IssuesSubmitAct.choiceDay != -1
                        && IssuesSubmitAct.choiceHourOfDay != -1 && IssuesSubmitAct.choiceMinute != -1) {
                    IssuesSubmitAct.choiceCalendar.set(IssuesSubmitAct.choiceYear, IssuesSubmitAct.choiceMonth - 1, IssuesSubmitAct.choiceDay, IssuesSubmitAct.choiceHourOfDay, IssuesSubmitAct.choiceMinute);
                }
                judgeBtnIsCanClick();
            }
        });
        btn_mts_cs_choice_time.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                timePickerFragment.show(getSupportFragmentManager(), "issuesTimePicker");
            }
        });

        edt_mts_cs_issues_step.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        edt_mts_cs_issues_step.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                judgeBtnIsCanClick();
                //检测输入最大值
                if (s.length() <= 999) {
                    tv_mts_cs_issues_step_count.setText(s.length() + "/999");
                } else {
                    showInputLimitNotice();
                    CharSequence limit_s = s.subSequence(0, 999);
                    edt_mts_cs_issues_step.setText(limit_s);
                    edt_mts_cs_issues_step.setSelection(edt_mts_cs_issues_step.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Opens the chooser only while fewer than 3 pictures are held and passes the current count
        // to the helper. Each file the helper delivers to onSuccess is appended through
        // addPicInList. Compression errors are only logged, so the list stays unchanged.
        ll_mts_cs_upload_pics.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                if (picPreUpPathList.size() < 3) {
                    int picSelectedCount = picPreUpPathList.size();
                    chosePicsHelper.startPicsChoseMultiple(IssuesSubmitAct.this, picSelectedCount, new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            LogU.d("Luban compressImg onSuccess -- targetFile = " + file.getAbsolutePath());
                            addPicInList(file);
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogU.e("Luban compressImg onError : " + e.getMessage());
                        }
                    });
                } else {
                    new MsgDialog(IssuesSubmitAct.this).show(getString(R.string.mts_cs_select_pic_limit_notice));
                }
            }
        });

        // Validates in order: problem text, then both date and time labels, then step text. The
        // first empty one shows its notice and stops. Only when all pass does the presenter
        // receive the text, the happen time, the step and the shared path list.
        btn_mts_cs_submit.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                String content = edt_mts_cs_issues_content.getText().toString();
                if (StringU.isNullOrEmpty(content)) {
                    new MsgDialog(IssuesSubmitAct.this).show(getString(R.string.mts_cs_please_input_problem));
                } else {
                    if (StringU.isNullOrEmpty(btn_mts_cs_choice_date.getText().toString()) || StringU.isNullOrEmpty(btn_mts_cs_choice_time.getText().toString())) {
                        new MsgDialog(IssuesSubmitAct.this).show(getString(R.string.mts_cs_submit_issues_time_null_notice));
                    } else {
                        // Integer division drops the milliseconds: 1700000000123 ms becomes
                        // 1700000000 s.
                        long happenTimeS = choiceCalendar.getTimeInMillis() / 1000;
                        LogU.d("choiceCalendar = " + choiceCalendar.toString() + " ; happenTimeS = " + happenTimeS);

                        String step = edt_mts_cs_issues_step.getText().toString();
                        if (StringU.isNullOrEmpty(step)) {
                            new MsgDialog(IssuesSubmitAct.this).show(getString(R.string.mts_cs_submit_issues_step_null_notice));
                        } else {
                            issuesSubmitP.submit(content, happenTimeS, step, picPreUpPathList);
                        }
                    }

                }
            }
        });

        // A tap on the form's inner layout, outside the edit boxes, hides the soft keyboard for
        // whichever view holds focus. If nothing has focus, it does nothing.
        ll_mts_cs_issues_submit.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                //获取当前页面获得焦点的View，被触摸的是EditTet以外的区域
                View focusedView = getCurrentFocus();
                if (focusedView != null) {   //不为空
                    ((InputMethodManager) IssuesSubmitAct.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusedView.getWindowToken(),
                            0); //隐藏软件盘
                }
            }
        });
    }

    /**
     * 判断提交按钮是否可以点击(问题内容、描述步骤、选择日期和时间都填写完毕方可)
     */
    private void judgeBtnIsCanClick() {
        // Changes only the background; the button stays clickable either way, which is why the
        // submit handler repeats its own emptiness checks.
        if (StringU.isNotNullOrEmpty(edt_mts_cs_issues_content.getText().toString())
                && StringU.isNotNullOrEmpty(edt_mts_cs_issues_step.getText().toString())
                && StringU.isNotNullOrEmpty(btn_mts_cs_choice_date.getText().toString())
                && StringU.isNotNullOrEmpty(btn_mts_cs_choice_time.getText().toString())) {
            //激活
            btn_mts_cs_submit.setBackgroundResource(R.drawable.mts_cs_gray_dark_radius_05_selector);
        } else {
            //灰色
            btn_mts_cs_submit.setBackgroundResource(R.drawable.mts_cs_gray_radius_05);
        }
    }

    /**
     * Builds its message from the format string with the limit 999, the same limit the two
     * watchers apply.
     */
    private void showInputLimitNotice() {
        if (msgDialog == null) {
            msgDialog = new MsgDialog(this);
        }
        msgDialog.show(String.format(getString(R.string.mts_cs_issues_content_input_limit), 999));
    }

    @Override
    public void loadData() {
        // The extra is read after the presenter load. A non-null value must be a ProblemInfo, or
        // the cast throws.
        issuesSubmitP.load();
        Serializable serializableExtra = getIntent().getSerializableExtra("problem_info");
        if (serializableExtra != null) {
            problemInfo = (ProblemInfo)serializableExtra;
        }

        initRecyclerView();

        // Built after initRecyclerView, so item clicks check for null before showing the large
        // picture.
        bigPicLookDialog = new BigPicLookDialog(this);
        bigPicLookDialog.setOnDialogClick(new BigPicLookDialog.OnDialogClick() {
            @Override
            public void onCancel() {

            }
        });

        // Chooses the panel: the result panel and its poll when a problem was passed in, otherwise
        // the form. Choosing the form also drops any existing poll.
        isShowResult(problemInfo != null);
    }

    private BigPicLookDialog bigPicLookDialog ;
    /**
     * The adapter wraps picPreUpPathList itself, so additions and removals made through the list
     * show up after a notify call.
     */
    private void initRecyclerView() {
        picsUploadRVAdapter = new PicsUploadRVAdapter(this, picPreUpPathList);

        picsUploadRVAdapter.setOnItemClick(new OnItemClick<String>() {
            @Override
            public void onClick(int position, View view, String picPath) {
                if (bigPicLookDialog != null) {
                    bigPicLookDialog.show(picPath);
                }
            }
        });
        picsUploadRVAdapter.setOnItemDel(new OnItemDel<String>() {
            @Override
            public void onDel(int position, View view, String  picPath) {
                // remove(Object) drops the first entry equal to the path. If the same path were
                // added twice, only its first copy goes, and the whole list is then redrawn.
                picPreUpPathList.remove(picPath);
                picsUploadRVAdapter.notifyDataSetChanged();
            }
        });
        rv_mts_cs_pre_upload_pics.setAdapter(picsUploadRVAdapter);
    }

    /**
     * Forwarded so the picture helper can continue its flow once the permission result arrives.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (chosePicsHelper != null) {
            chosePicsHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    /**
     * Forwarded so the helper can process the chooser's result and hand compressed files back
     * through the listener given in the upload click.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (chosePicsHelper != null) {
            chosePicsHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Keeps at most 3 entries by dropping the oldest: [a, b, c] plus d gives [b, c, d]. The
     * adapter is created here if a file arrives before initRecyclerView has run.
     */
    private void addPicInList(File file) {
        if (picPreUpPathList.size() >= 3) {
            //移除第一项
            picPreUpPathList.remove(0);
        }
        picPreUpPathList.add(file.getAbsolutePath());
        if (picsUploadRVAdapter == null) {
            initRecyclerView();
        }
        picsUploadRVAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSubmitSuccess(long timeS) {
        // Switches to the result panel and starts polling, then asks the presenter to release its
        // upload resources.
        isShowResult(true);
        if (issuesSubmitP != null){
            LogU.d("AliYun oss release");
            issuesSubmitP.releaseUpload();
        }
    }

    /**
     * Null means no poll is active. Rejection and switching back to the form both null it, and
     * onStop only releases it.
     */
    private QueryUsersProblemPoll queryUsersProblemPoll;
    /**
     * @param show true:显示提交结果
     */
    private void isShowResult(boolean show) {
        // The poll is created once with its callback and then started. Later calls restart the
        // same instance instead of building a new one.
        if (show) {
            sv_mts_cs_issues_submit.setVisibility(View.GONE);
            fl_mts_cs_submit_result.setVisibility(View.VISIBLE);
            if (queryUsersProblemPoll == null) {
                queryUsersProblemPoll = new QueryUsersProblemPoll(this
                        , new OnProblemInfoQueriedCallback() {
                    @Override
                    public void onSuccess(ProblemInfo problemInfo) {
                        // Each callback first lets the poll re-evaluate its polling rule, whether
                        // the query succeeded, failed or could not connect.
                        if (queryUsersProblemPoll != null) {
                            queryUsersProblemPoll.checkChangeGetProblemInfoPollRule();
                        }
                        if (problemInfo != null){
                            // Status 0, and status 3 with a nonzero score, keep polling without
                            // any UI change. Status 2 stops the poll and shows the rejection
                            // notice. Any other status, including 3 with a score of 0, goes on to
                            // the staff-service screen below.
                            if (problemInfo.getStatus() == 0){
                                //问题申报待审核，不做任何处理
                                return;
                            }else if (problemInfo.getStatus() == 3 && problemInfo.getScore() != 0) {
                                return;
                            }else if (problemInfo.getStatus() == 2){
                                if (queryUsersProblemPoll != null) {
                                    LogU.d("queryUsersProblemPoll release");
                                    // Nulling the field after release keeps onRestart from
                                    // starting the poll again for a rejected problem.
                                    queryUsersProblemPoll.release();
                                    queryUsersProblemPoll = null;
                                }
                                new MsgDialog(IssuesSubmitAct.this)
                                        .setDurationMillis(MsgDialog.DURATION_MEDIUM)
                                        .show(getString(R.string.mts_cs_your_problem_is_rejected))
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                // Cancelling the rejection notice leaves the screen
                                                // the same way as the title back button.
                                                onBackPressed();
                                            }
                                        });
                                return;
                            }
                            // Hands the queried problem to the staff-service screen under the same
                            // "problem_info" key this screen reads, then closes this screen.
                            startActivity(new Intent(IssuesSubmitAct.this, StaffServiceAct.class).putExtra("problem_info", problemInfo));
                            finish();
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        if (queryUsersProblemPoll != null) {
                            queryUsersProblemPoll.checkChangeGetProblemInfoPollRule();
                        }
                    }

                    @Override
                    public void onNetConnectFail(String msg) {
                        if (queryUsersProblemPoll != null) {
                            queryUsersProblemPoll.checkChangeGetProblemInfoPollRule();
                        }
                    }
                });
                queryUsersProblemPoll.start();
            } else {
                queryUsersProblemPoll.start();
            }
        } else {
            // Releases and forgets the poll, so a later switch to the result panel builds a fresh
            // one.
            if (queryUsersProblemPoll != null){
                queryUsersProblemPoll.release();
                queryUsersProblemPoll = null;
            }
            sv_mts_cs_issues_submit.setVisibility(View.VISIBLE);
            fl_mts_cs_submit_result.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop releases the poll but keeps the field, so coming back to the screen calls start()
        // on the same instance again. A refused problem clears the field, so its poll stays stopped.
        if (queryUsersProblemPoll != null) {
            LogU.d("queryUsersProblemPoll restart");
            queryUsersProblemPoll.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (queryUsersProblemPoll != null){
            LogU.d("queryUsersProblemPoll release");
            queryUsersProblemPoll.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The listener comes only through the constructor that takes it; the no-argument one, which the
     * framework uses to restore the fragment, leaves it null.
     */
    public static class TimePickerFragment extends DialogFragment {
        private TimePickerDialog.OnTimeSetListener onTimeSetListener;

        public TimePickerFragment(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
            this.onTimeSetListener = onTimeSetListener;
        }

        public TimePickerFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            // A value of -1 falls back to the current hour or minute; otherwise the dialog reopens
            // on the last pick. The 12- or 24-hour display follows the device setting, but the
            // callback still receives a 24-hour value.
            int hour = choiceHourOfDay == -1 ? c.get(Calendar.HOUR_OF_DAY) : choiceHourOfDay;
            int minute = choiceMinute == -1 ? c.get(Calendar.MINUTE) : choiceMinute;
            LogU.d("TimePickerDialog onCreateDialog hour = %d ; minute = %d", hour, minute);
            return new TimePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK, onTimeSetListener,
                    hour, minute, DateFormat.is24HourFormat(getActivity()));
        }
    }

    /**
     * Like TimePickerFragment, it receives the listener only through the one-argument constructor,
     * so an instance restored through the empty constructor holds a null listener.
     */
    public static class DatePickerFragment extends DialogFragment {
        private DatePickerDialog.OnDateSetListener onDateSetListener;

        public DatePickerFragment(DatePickerDialog.OnDateSetListener onDateSetListener) {
            this.onDateSetListener = onDateSetListener;
        }

        public DatePickerFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = choiceYear == -1 ? c.get(Calendar.YEAR) : choiceYear;
            // The stored month is 1-based and <= 0 means unset. A stored 3 opens the dialog on
            // Calendar month 2.
            int month = choiceMonth <= 0 ? c.get(Calendar.MONTH) : choiceMonth - 1;
            int day = choiceDay == -1 ? c.get(Calendar.DAY_OF_MONTH) : choiceDay;
            LogU.d("DatePickerDialog onCreateDialog year = %d ; month = %d ; day = %d", year, month, day);
            return new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK, onDateSetListener, year, month, day);
        }
    }
}
