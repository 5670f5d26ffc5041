package com.velvibex.cs.repository.http.poll;

import android.content.Context;

import com.velvibex.cs.repository.http.ApiClientCS;
import com.velvibex.cs.repository.http.response.Response;
import com.velvibex.cs.repository.modle.PMessagePage;

import io.reactivex.Observable;

/**
 * Polls the messages newer than the last one shown, and with them the problem's status.
 */
public class QueryNewMsgListPoll extends BasePoll<PMessagePage> {
    private final OnNewMsgListQueriedCallback callback;
    private long nextLaterByMsgId;

    /**
     * @param topMsgId the newest message shown (0: none)
     */
    public QueryNewMsgListPoll(Context context, long topMsgId, OnNewMsgListQueriedCallback callback) {
        super(context);
        this.nextLaterByMsgId = topMsgId;
        this.callback = callback;
    }

    /**
     * The next query asks for the messages after this one.
     */
    public void setNextLaterByMsgId(long msgId) {
        nextLaterByMsgId = msgId;
    }

    /**
     * New data: back to the short interval.
     */
    public void checkResetNewMsgPollRule() {
        resetRule();
    }

    /**
     * An answer without news: the poll slows down over time.
     */
    public void checkChangeNewMsgPollRule() {
        changeRule();
    }

    @Override
    Observable<Response<PMessagePage>> call() {
        return ApiClientCS.getInstance().getNewMsgList(nextLaterByMsgId);
    }

    /**
     * New messages go first, then a refuse or close; a page without either is "no new data".
     */
    @Override
    void onAnswer(PMessagePage page) {
        boolean hasNew = page.getList() != null && !page.getList().isEmpty();
        if (hasNew) {
            callback.onSuccess(page.getByMsgId(), page.getTotalCount(), page.getList());
        }
        if (page.getStatus() == 2) {
            callback.onProblemRefuse(page.getStatus());
        } else if (page.getStatus() >= 3) {
            callback.onProblemClose(page.getStatus());
        } else if (!hasNew) {
            callback.onNoNewData();
        }
    }

    @Override
    void onFail(String msg) {
        callback.onFail(msg);
    }

    @Override
    void onNetConnectFail(String msg) {
        callback.onNetConnectFail(msg);
    }
}
