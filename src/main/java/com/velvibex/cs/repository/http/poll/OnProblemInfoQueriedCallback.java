package com.velvibex.cs.repository.http.poll;

import com.velvibex.cs.repository.modle.ProblemInfo;

public interface OnProblemInfoQueriedCallback {
    /**
     * @param problemInfo the user's current problem, null if none
     */
    void onSuccess(ProblemInfo problemInfo);

    void onFail(String msg);

    void onNetConnectFail(String msg);
}
