package com.velvibex.cs.repository.modle;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of a problem's messages, with the problem's status at the time of the answer.
 */
public class PMessagePage {
    @SerializedName("status")
    private int status;
    @SerializedName("by_msg_id")
    private long byMsgId;
    /**
     * All messages of the problem.
     */
    @SerializedName("total_count")
    private int totalCount;
    @SerializedName("list")
    private List<PMessage> list;

    public int getStatus() {
        return status;
    }

    public long getByMsgId() {
        return byMsgId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<PMessage> getList() {
        return list;
    }
}
