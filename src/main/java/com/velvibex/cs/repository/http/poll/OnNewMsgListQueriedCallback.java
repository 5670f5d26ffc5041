package com.velvibex.cs.repository.http.poll;

import com.velvibex.cs.repository.modle.PMessage;

import java.util.List;

public interface OnNewMsgListQueriedCallback {
    /**
     * @param messageList the new messages, oldest first, never empty
     */
    void onSuccess(long byMsgId, int totalCount, List<PMessage> messageList);

    void onFail(String msg);

    void onNetConnectFail(String msg);

    void onNoNewData();

    /**
     * The problem was closed (status 3 by the staff, 4 by the user).
     */
    void onProblemClose(int status);

    /**
     * The problem was refused (status 2).
     */
    void onProblemRefuse(int status);
}
