package com.velvibex.cs.ui.staffservice;

import com.velvibex.cs.repository.modle.PMessage;

import java.util.List;

public interface IStaffServiceView {
    /**
     * The chat could not be loaded.
     */
    void onLoadDataFail();

    /**
     * A page of older messages, newest first; null or empty when the request failed.
     */
    void onGetPreviousMsgList(long byMsgId, int totalCount, List<PMessage> messageList);

    void onSendMsgSuccess(PMessage sendMsgResult);

    /**
     * There are no older messages.
     */
    void onMsgListIsFinalTop();

    void onScoreSuccess(int score);
}
