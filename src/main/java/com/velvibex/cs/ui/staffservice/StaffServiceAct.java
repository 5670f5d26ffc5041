/*
 * Shows the chat for one customer-service problem taken from the intent, letting the user send
 * text and single images, page back through older messages with swipe refresh, and rate the
 * problem when its status allows it. loadData picks the visible bottom panel from the problem
 * status and asks the presenter to load; the presenter replies through the IStaffServiceView
 * callbacks such as onGetPreviousMsgList, onSendMsgSuccess and onMsgListIsFinalTop. Each message
 * path merges into problemAndMsgList, skips incoming items whose message id is already listed and
 * re-sorts ascending by id. After the first page a QueryNewMsgListPoll fetches newer messages; it
 * is released in onStop and restarted in onRestart unless the status has moved to 2, 3 or 4.
 */
package com.velvibex.cs.ui.staffservice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnItemClick;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.baselib.view.notify.TwoBtnNoticeDialog;
import com.velvibex.cs.R;
import com.velvibex.cs.base.BaseBindPActivity;
import com.velvibex.cs.base.BasePresenter;
import com.velvibex.cs.custom.SmoothScrollLinearLayoutManager;
import com.velvibex.cs.custom.StarGradeView;
import com.velvibex.cs.repository.http.poll.OnNewMsgListQueriedCallback;
import com.velvibex.cs.repository.http.poll.QueryNewMsgListPoll;
import com.velvibex.cs.repository.modle.PMessage;
import com.velvibex.cs.repository.modle.ProblemAndMsg;
import com.velvibex.cs.repository.modle.ProblemInfo;
import com.velvibex.cs.tools.ChosePicsHelper;
import com.velvibex.cs.tools.luban.OnCompressListener;
import com.velvibex.cs.ui.staffservice.adapter.StaffServiceChatRVAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StaffServiceAct extends BaseBindPActivity implements IStaffServiceView {

    /**
     * Created in initPresenter; receives the load, paging, send, image upload, score and close
     * requests, and answers through the view callbacks below.
     */
    private StaffServiceP staffServiceP;
    private StaffServiceChatRVAdapter staffServiceChatRVAdapter;

    /**
     * Created in initLayout; permission and activity results are forwarded to it in
     * onRequestPermissionsResult and onActivityResult so a picture chosen through it can reach the
     * compress callback.
     */
    private ChosePicsHelper chosePicsHelper;

    private LinearLayout ll_mts_cs_title_back;
    private TextView tv_mts_cs_title_back_name;
    private TextView tv_mts_cs_is_have_unread_msg;

    private SwipeRefreshLayout srl_mts_cs_staff_service_content;
    private RecyclerView rv_mts_cs_staff_service_content;

    private FrameLayout fl_mts_cs_staff_service_bottom;
    private RelativeLayout layout_mts_cs_staff_service_send;
    private LinearLayout layout_mts_cs_staff_service_evaluate;

    private LinearLayout ll_mts_cs_upload_pic;
    private EditText edt_mts_cs_send_content;
    private Button btn_mts_cs_send;

    private StarGradeView stars_comment_score_show;

    /**
     * Read from the "problem_info" intent extra in loadData; its status decides which bottom panel
     * shows, whether the new-message poll runs, and whether leaving the screen calls closeProblem.
     */
    private ProblemInfo problemInfo;

    /**
     * Cursor passed to getPreviousMsgList on each swipe refresh: 0 before any page has arrived,
     * then the id of the last message of the latest page, floored at 1.
     */
    private long nextPreviousByMsgId = 0;
    private long topNewMsgId = 0;
    /**
     * Handed to the adapter at construction; every change made here is followed by
     * notifyDataSetChanged, and the list is kept sorted ascending by message id.
     */
    private List<ProblemAndMsg> problemAndMsgList = new ArrayList<>();

    /**
     * Stays null until the first page or the final-top callback creates it, so onRestart and
     * onStop do nothing before then.
     */
    private QueryNewMsgListPoll queryNewMsgListPoll;

    @Override
    public BasePresenter initPresenter() {
        staffServiceP = new StaffServiceP();
        return staffServiceP;
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mts_cs_act_staff_service);
        chosePicsHelper = new ChosePicsHelper(this, 1);
    }

    @Override
    public void initViews() {
        ll_mts_cs_title_back = findViewById(R.id.ll_mts_cs_title_back);
        tv_mts_cs_title_back_name = findViewById(R.id.tv_mts_cs_title_back_name);
        tv_mts_cs_title_back_name.setText(R.string.mts_cs_staff_service);

        tv_mts_cs_is_have_unread_msg = findViewById(R.id.tv_mts_cs_is_have_unread_msg);

        srl_mts_cs_staff_service_content = findViewById(R.id.srl_mts_cs_staff_service_content);
        srl_mts_cs_staff_service_content.setEnabled(true);

        rv_mts_cs_staff_service_content = findViewById(R.id.rv_mts_cs_staff_service_content);

        fl_mts_cs_staff_service_bottom = findViewById(R.id.fl_mts_cs_staff_service_bottom);
        layout_mts_cs_staff_service_send = findViewById(R.id.layout_mts_cs_staff_service_send);
        layout_mts_cs_staff_service_evaluate = findViewById(R.id.layout_mts_cs_staff_service_evaluate);

        ll_mts_cs_upload_pic = findViewById(R.id.ll_mts_cs_upload_pic);
        ll_mts_cs_upload_pic.setVisibility(View.VISIBLE);
        edt_mts_cs_send_content = findViewById(R.id.edt_mts_cs_send_content);
        btn_mts_cs_send = findViewById(R.id.btn_mts_cs_send);

        stars_comment_score_show = findViewById(R.id.stars_comment_score_show);
        stars_comment_score_show.setIntegerMark(true);

        final SmoothScrollLinearLayoutManager layoutManager = new SmoothScrollLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv_mts_cs_staff_service_content.setLayoutManager(layoutManager);
        rv_mts_cs_staff_service_content.setNestedScrollingEnabled(false);
        rv_mts_cs_staff_service_content.setHasFixedSize(true);
        // The adapter is built over problemAndMsgList, so later merges only need a notify call to
        // show up.
        staffServiceChatRVAdapter = new StaffServiceChatRVAdapter(this, problemAndMsgList);
        staffServiceChatRVAdapter.setOnItemClick(new OnItemClick<ProblemAndMsg>() {
            @Override
            public void onClick(int position, View view, ProblemAndMsg problemAndMsg) {
                // Hide the soft keyboard when a chat item is clicked
                View v = getCurrentFocus();     //取得当前得到焦点的View
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        rv_mts_cs_staff_service_content.setAdapter(staffServiceChatRVAdapter);

    }

    @Override
    public void setViewsEvent() {
        ll_mts_cs_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                onBackPressed();
            }
        });

        srl_mts_cs_staff_service_content.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Because the list is sorted ascending, index 0 holds the lowest message id; when
                // that id is -100 no older page is requested and a two-second loading dialog is
                // shown instead.
                if (problemAndMsgList != null && !problemAndMsgList.isEmpty()
                        && problemAndMsgList.get(0).getMsgId() == -100L) {
                    srl_mts_cs_staff_service_content.setRefreshing(false);
                    new LoadingDialog(StaffServiceAct.this).show(2 * 1000L);
                } else {
                    srl_mts_cs_staff_service_content.setRefreshing(true);
                    // The spinner stays on until onGetPreviousMsgList clears it, including when
                    // that page comes back empty.
                    staffServiceP.getPreviousMsgList(nextPreviousByMsgId);
                }
            }
        });

        ll_mts_cs_upload_pic.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                chosePicsHelper.startPicChoseSingle(StaffServiceAct.this, new OnCompressListener() {
                    @Override
                    public void onSuccess(File targetFile) {
                        LogU.d("Luban compressImg onSuccess -- targetFile = " + targetFile.getAbsolutePath());

                        // Compression finishes asynchronously, so the screen may already be
                        // finishing; the upload is skipped then.
                        if (!ActivityU.isActivityValid(StaffServiceAct.this)) {
                            return;
                        }

                        staffServiceP.upLoadAndSendImgMsg(targetFile);
                    }

                    @Override
                    public void onStart() {
                        //do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogU.e("Luban compressImg onError : " + e.getMessage());
                    }
                });
            }
        });

        btn_mts_cs_send.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                String msgText = edt_mts_cs_send_content.getText().toString();
                // The box is cleared only in onSendMsgSuccess, so text stays in place when a send
                // fails.
                if (StringU.isNullOrEmpty(msgText)) {
                    new MsgDialog(StaffServiceAct.this).show(getString(R.string.mts_cs_please_input_msg_text));
                    return;
                }

                staffServiceP.sendMsg(1, msgText);
            }
        });

        edt_mts_cs_send_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The send button background switches between two drawables depending on whether
                // the box holds text.
                if (StringU.isNotNullOrEmpty(edt_mts_cs_send_content.getText().toString())) {
                    btn_mts_cs_send.setBackgroundResource(R.drawable.mts_cs_gray_dark_radius_05_selector);
                } else {
                    btn_mts_cs_send.setBackgroundResource(R.drawable.mts_cs_gray_radius_05);
                }

                // Input is capped at 999 characters: pasting 1005 characters fires this, shows the
                // notice and truncates to 999; the setText call re-enters onTextChanged with
                // length 999, so the cap is not hit again, and the cursor is then moved to the
                // end.
                if (s.length() > 999) {
                    showInputLimitNotice();
                    edt_mts_cs_send_content.setText(s.subSequence(0, 999));
                    edt_mts_cs_send_content.setSelection(edt_mts_cs_send_content.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //do nothing
            }
        });

        // One dialog instance is reused, so further star changes while it is open only update its
        // text instead of stacking new dialogs.
        final TwoBtnNoticeDialog scoreSubmitDialog = new TwoBtnNoticeDialog(this);
        scoreSubmitDialog.setBtnText(getString(R.string.mts_cs_common_cancel), getString(R.string.mts_cs_common_sure));
        stars_comment_score_show.setOnStarChangeListener(new StarGradeView.OnStarChangeListener() {
            @Override
            public void onStarChange(float mark) {
                // A zero mark is raised to 1 and fractions are truncated by the int cast, e.g. 0
                // submits 1 and 3.7 submits 3.
                mark = mark == 0 ? 1 : mark;
                final int score = (int) mark;
                scoreSubmitDialog.setContent(String.format(getString(R.string.mts_cs_click_sure_submit_score), String.valueOf(score)));
                // The content is updated before this check, so an open dialog shows the latest
                // score text without being shown again.
                if (scoreSubmitDialog.isShowing()) {
                    return;
                }
                scoreSubmitDialog.show(new TwoBtnNoticeDialog.OnDialogClick() {
                    @Override
                    public void onRightBtnClick() {
                        // The result arrives in onScoreSuccess, which stores the score and leaves
                        // the screen.
                        staffServiceP.submitScore(score);
                    }

                    @Override
                    public void onLeftBtnClick() {
                        //do nothing
                    }
                });
            }
        });
    }

    private void showInputLimitNotice() {
        // The 999 in the notice matches the cap enforced in onTextChanged.
        new MsgDialog(StaffServiceAct.this).show(String.format(getString(R.string.mts_cs_msg_content_input_limit), 999));
    }

    @Override
    public void loadData() {
        Serializable problemInfoS = getIntent().getSerializableExtra("problem_info");
        if (problemInfoS != null) {
            problemInfo = (ProblemInfo) problemInfoS;
        }
        // A missing problem or status 0, 2 or 4 hides both panels, shows a failure notice and
        // returns without calling load, so no messages are fetched.
        if (problemInfo == null || problemInfo.getStatus() == 0
                || problemInfo.getStatus() == 2
                || problemInfo.getStatus() == 4) {
            layout_mts_cs_staff_service_send.setVisibility(View.GONE);
            layout_mts_cs_staff_service_evaluate.setVisibility(View.GONE);
            new MsgDialog(this).show(getString(R.string.mts_cs_problem_data_fail));
            return;
        } else if (problemInfo.getStatus() == 1) {
            layout_mts_cs_staff_service_send.setVisibility(View.VISIBLE);
            layout_mts_cs_staff_service_evaluate.setVisibility(View.GONE);
        } else if (problemInfo.getStatus() == 3) {
            // Status 3 allows rating only while the score is still 0; a nonzero score is handled
            // like the failure case above.
            if (problemInfo.getScore() != 0) {
                layout_mts_cs_staff_service_send.setVisibility(View.GONE);
                layout_mts_cs_staff_service_evaluate.setVisibility(View.GONE);
                new MsgDialog(this).show(getString(R.string.mts_cs_problem_data_fail));
                return;
            }
            layout_mts_cs_staff_service_send.setVisibility(View.GONE);
            layout_mts_cs_staff_service_evaluate.setVisibility(View.VISIBLE);
        }
        // Other status values leave the panels as laid out and still load.
        staffServiceP.load();
    }

    @Override
    public void onLoadDataFail() {
        // Going back here also runs checkIfUserCanCloseProblem through onBackPressed.
        onBackPressed();
    }

    @Override
    public void onGetPreviousMsgList(long byMsgId, int totalCount, List<PMessage> messageList) {
        // The spinner is cleared first so that an empty page also stops it.
        srl_mts_cs_staff_service_content.setRefreshing(false);

        if (messageList == null || messageList.isEmpty()) {
            return;
        }

        long topMsgIdInfo = 0;
        // A byMsgId of 0 marks the first page; only then is the id of the page's first message
        // kept as the starting cursor for the new-message poll.
        if (byMsgId == 0) {
            topMsgIdInfo = messageList.get(0).getMsgId();
        }

        // The last message's id becomes the cursor for the next older page, floored at 1 so a
        // later refresh never sends 0, which this method treats as the first page; e.g. a last id
        // of 0 or -5 stores 1.
        nextPreviousByMsgId = messageList.get(messageList.size() - 1).getMsgId();
        nextPreviousByMsgId = nextPreviousByMsgId > 1 ? nextPreviousByMsgId : 1;

        addPMessageListToUIList(messageList);

        if (staffServiceChatRVAdapter != null) {
            staffServiceChatRVAdapter.notifyDataSetChanged();
            if (!problemAndMsgList.isEmpty()) {
                if (byMsgId == 0) {
                    // The first page scrolls to the newest item at the bottom; an older page sorts
                    // above the current items, so the view jumps to index (page size - 1) + 4,
                    // e.g. a 20-message page lands on index 23, a few rows past the inserted
                    // block.
                    rv_mts_cs_staff_service_content.scrollToPosition(problemAndMsgList.size() - 1);
                } else {
                    rv_mts_cs_staff_service_content.scrollToPosition((messageList.size() - 1) + 4);
                }
            }
        }

        if (byMsgId == 0) {
            // The poll is started only from the first page, not from later older pages.
            startNewMsgPollIfNeed(topMsgIdInfo);
        }
    }

    private void startNewMsgPollIfNeed(long topMsgId) {
        // Status 2, 3 or 4 stops polling: an existing poll is released and none is created.
        if (problemInfo.getStatus() == 4
                || problemInfo.getStatus() == 3
                || problemInfo.getStatus() == 2) {
            if (queryNewMsgListPoll != null) {
                queryNewMsgListPoll.release();
            }
            return;
        }
        // The poll is created once; topMsgId is only used here, so the 0 passed in from onRestart
        // and onMsgListIsFinalTop does not reach an existing poll.
        if (queryNewMsgListPoll == null) {
            queryNewMsgListPoll = new QueryNewMsgListPoll(this, topMsgId, new OnNewMsgListQueriedCallback() {
                @Override
                public void onSuccess(long byMsgId, int totalCount, List<PMessage> messageList) {
                    if (!ActivityU.isActivityValid(StaffServiceAct.this)) {
                        return;
                    }

                    if (queryNewMsgListPoll != null) {
                        // The newest id of this batch becomes the poll's next cursor before the
                        // batch is merged.
                        queryNewMsgListPoll.setNextLaterByMsgId(messageList.get(messageList.size() - 1).getMsgId());
                    }

                    addPMessageListToUIList(messageList);

                    if (staffServiceChatRVAdapter != null) {
                        staffServiceChatRVAdapter.notifyDataSetChanged();
                        if (!problemAndMsgList.isEmpty()) {
                            rv_mts_cs_staff_service_content.smoothScrollToPosition(problemAndMsgList.size() - 1);
                        }
                    }

                    if (queryNewMsgListPoll != null) {
                        // New data calls checkResetNewMsgPollRule, while failures, network errors
                        // and empty results call checkChangeNewMsgPollRule.
                        queryNewMsgListPoll.checkResetNewMsgPollRule();
                    }
                }

                @Override
                public void onFail(String msg) {
                    if (!ActivityU.isActivityValid(StaffServiceAct.this)) {
                        return;
                    }

                    if (queryNewMsgListPoll != null) {
                        queryNewMsgListPoll.checkChangeNewMsgPollRule();
                    }
                }

                @Override
                public void onNetConnectFail(String msg) {
                    if (!ActivityU.isActivityValid(StaffServiceAct.this)) {
                        return;
                    }

                    if (queryNewMsgListPoll != null) {
                        queryNewMsgListPoll.checkChangeNewMsgPollRule();
                    }
                }

                @Override
                public void onNoNewData() {
                    if (!ActivityU.isActivityValid(StaffServiceAct.this)) {
                        return;
                    }

                    if (queryNewMsgListPoll != null) {
                        queryNewMsgListPoll.checkChangeNewMsgPollRule();
                    }
                }

                @Override
                public void onProblemClose(int status) {
                    // Storing the new status keeps onRestart from restarting the poll, and leaving
                    // the screen later checks this status in checkIfUserCanCloseProblem.
                    problemInfo.setStatus(status);

                    layout_mts_cs_staff_service_send.setVisibility(View.GONE);
                    layout_mts_cs_staff_service_evaluate.setVisibility(View.VISIBLE);

                    if (queryNewMsgListPoll != null) {
                        LogU.d("queryNewMsgListPoll onProblemClose release");
                        queryNewMsgListPoll.release();
                    }
                }

                @Override
                public void onProblemRefuse(int status) {
                    if (!ActivityU.isActivityValid(StaffServiceAct.this)) {
                        return;
                    }
                    // After the rejection notice is dismissed the screen goes back, and the poll
                    // is released at once so no further queries run meanwhile.
                    problemInfo.setStatus(status);

                    new MsgDialog(StaffServiceAct.this).setDurationMillis(MsgDialog.DURATION_MEDIUM)
                            .show(getString(R.string.mts_cs_your_problem_is_rejected))
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    onBackPressed();
                                }
                            });
                    if (queryNewMsgListPoll != null) {
                        LogU.d("queryNewMsgListPoll onProblemRefuse release");
                        queryNewMsgListPoll.release();
                    }
                }
            });
        }
        // A poll already running is left alone; a released or new one is started.
        if (!queryNewMsgListPoll.isStart()) {
            queryNewMsgListPoll.start();
        }
    }

    @Override
    public void onSendMsgSuccess(PMessage sendMsgResult) {
        // A null result is ignored and the typed text is kept.
        if (sendMsgResult == null) {
            return;
        }

        edt_mts_cs_send_content.setText("");

        // Adding by id means a message already delivered by the poll is not shown twice.
        addProblemAndMsgToUIList(new ProblemAndMsg(sendMsgResult));

        if (staffServiceChatRVAdapter != null) {
            staffServiceChatRVAdapter.notifyDataSetChanged();
            if (!problemAndMsgList.isEmpty()) {
                rv_mts_cs_staff_service_content.smoothScrollToPosition(problemAndMsgList.size() - 1);
            }
        }
        if (queryNewMsgListPoll != null) {
            // A sent message calls checkResetNewMsgPollRule just as new data from the poll does.
            queryNewMsgListPoll.checkResetNewMsgPollRule();
        }
    }

    @Override
    public void onMsgListIsFinalTop() {
        // Reached when there are no older messages; the problem itself is appended as a list item
        // before the poll is started.
        srl_mts_cs_staff_service_content.setRefreshing(false);

        if (problemInfo != null) {
            addProblemAndMsgToUIList(new ProblemAndMsg(problemInfo));
        }
        if (staffServiceChatRVAdapter != null) {
            staffServiceChatRVAdapter.notifyDataSetChanged();
        }
        if (!problemAndMsgList.isEmpty()) {
            // The list is non-empty here whenever problemInfo was added above, so the poll then
            // starts with cursor 0 if it does not exist yet.
            startNewMsgPollIfNeed(0);
        }
    }

    @Override
    public void onScoreSuccess(int score) {
        // The score is stored before leaving, and the screen goes back once the completion notice
        // is dismissed.
        problemInfo.setScore(score);
        new MsgDialog(this).setDurationMillis(MsgDialog.DURATION_MEDIUM)
                .show(getString(R.string.mts_cs_evaluate_complete))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onBackPressed();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The close check runs before super.onBackPressed, so the closeProblem request is issued
        // while the activity is still active.
        checkIfUserCanCloseProblem();
        super.onBackPressed();
    }

    private void checkIfUserCanCloseProblem() {
        if (problemInfo == null) {
            return;
        }

        // Only status 3 triggers closeProblem; every other status leaves without a request.
        if (problemInfo.getStatus() == 3) {
            staffServiceP.closeProblem(problemInfo.getProblemId());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper needs these results to continue its permission flow.
        if (chosePicsHelper != null) {
            chosePicsHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picture selection results come back through here and are handed to the helper.
        if (chosePicsHelper != null) {
            chosePicsHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Converts each PMessage, drops converted items whose id already appears in problemAndMsgList,
     * appends the rest and re-sorts; e.g. existing ids 5, 6, 7 with incoming 7, 8 append only 8.
     * Duplicates within the incoming batch itself are not removed, and the scan costs existing
     * size times batch size.
     */
    private void addPMessageListToUIList(List<PMessage> messageList) {
        List<ProblemAndMsg> pamList = new ArrayList<>();
        for (int i = 0; i < messageList.size(); i++) {
            pamList.add(new ProblemAndMsg(messageList.get(i)));
        }

        if (!problemAndMsgList.isEmpty()) {
            List<ProblemAndMsg> repeatList = new ArrayList<>();
            for (int i = 0; i < problemAndMsgList.size(); i++) {
                long msgId = problemAndMsgList.get(i).getMsgId();
                for (int j = 0; j < pamList.size(); j++) {
                    if (msgId == pamList.get(j).getMsgId()) {
                        repeatList.add(pamList.get(j));
                    }
                }
            }
            if (!repeatList.isEmpty()) {
                pamList.removeAll(repeatList);
            }
        }

        problemAndMsgList.addAll(pamList);

        sortMsgList();
    }

    /**
     * Single-item form of the merge: a linear scan by id, append only if absent, then sort.
     */
    private void addProblemAndMsgToUIList(ProblemAndMsg problemAndMsg) {
        boolean isRepeat = false;
        if (!problemAndMsgList.isEmpty()) {
            for (int i = 0; i < problemAndMsgList.size(); i++) {
                if (problemAndMsgList.get(i).getMsgId() == problemAndMsg.getMsgId()) {
                    isRepeat = true;
                    break;
                }
            }
        }
        if (!isRepeat) {
            problemAndMsgList.add(problemAndMsg);
        }
        sortMsgList();
    }

    private void sortMsgList() {
        if (problemAndMsgList != null && !problemAndMsgList.isEmpty()) {
            // Long.compare orders by message id without overflowing a subtraction, so negative ids
            // such as -100 sort before every positive id.
            Collections.sort(problemAndMsgList, new Comparator<ProblemAndMsg>() {
                @Override
                public int compare(ProblemAndMsg m1, ProblemAndMsg m2) {
                    return Long.compare(m1.getMsgId(), m2.getMsgId());
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an existing poll is restarted; startNewMsgPollIfNeed releases it instead if the
        // status changed to 2, 3 or 4 while stopped.
        if (queryNewMsgListPoll != null) {
            LogU.d("queryNewMsgListPoll restart");
            startNewMsgPollIfNeed(0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The poll is released whenever the screen stops and started again on restart unless the
        // problem has ended meanwhile. It is never created here, only restarted once it exists.
        if (queryNewMsgListPoll != null) {
            LogU.d("queryNewMsgListPoll release");
            queryNewMsgListPoll.release();
        }
    }

    @Override
    public void onDestroy() {
        // The presenter's upload resources are released before the activity is torn down.
        if (staffServiceP != null) {
            LogU.d("AliYun oss release");
            staffServiceP.releaseUpLoad();
        }
        super.onDestroy();
    }
}
