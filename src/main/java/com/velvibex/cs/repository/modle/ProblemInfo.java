package com.velvibex.cs.repository.modle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A problem the user submitted. Status: 0 pending review, 1 in service, 2 refused, 3 closed by
 * the staff (awaiting the score), 4 closed by the user. Score 0 means not scored.
 */
public class ProblemInfo implements Serializable {
    @SerializedName("problem_id")
    private long problemId;
    @SerializedName("content")
    private String content;
    /**
     * When it happened, epoch seconds.
     */
    @SerializedName("happen_time")
    private long happenTime;
    @SerializedName("steps")
    private String steps;
    @SerializedName("pics")
    private ArrayList<String> pics;
    @SerializedName("status")
    private int status;
    @SerializedName("score")
    private int score;
    @SerializedName("create_time")
    private long createTime;

    public long getProblemId() {
        return problemId;
    }

    public String getContent() {
        return content;
    }

    public long getHappenTime() {
        return happenTime;
    }

    public String getSteps() {
        return steps;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getCreateTime() {
        return createTime;
    }
}
