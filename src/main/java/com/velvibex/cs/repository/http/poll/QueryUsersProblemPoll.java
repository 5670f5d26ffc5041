package com.velvibex.cs.repository.http.poll;

import android.content.Context;

import com.velvibex.cs.repository.http.ApiClientCS;
import com.velvibex.cs.repository.http.response.Response;
import com.velvibex.cs.repository.modle.ProblemInfo;

import io.reactivex.Observable;

/**
 * Polls the user's current problem, e.g. while it waits for the staff's review.
 */
public class QueryUsersProblemPoll extends BasePoll<ProblemInfo> {
    private final OnProblemInfoQueriedCallback callback;

    public QueryUsersProblemPoll(Context context, OnProblemInfoQueriedCallback callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * One more answer without news: the poll slows down over time.
     */
    public void checkChangeGetProblemInfoPollRule() {
        changeRule();
    }

    @Override
    Observable<Response<ProblemInfo>> call() {
        return ApiClientCS.getInstance().getCurrentProblem();
    }

    @Override
    void onAnswer(ProblemInfo problemInfo) {
        callback.onSuccess(problemInfo);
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
