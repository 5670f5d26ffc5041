package com.velvibex.cs.ui.issues;

public interface IssuesSubmitView {
    /**
     * @param timeS when the server took the problem, epoch seconds
     */
    void onSubmitSuccess(long timeS);
}
