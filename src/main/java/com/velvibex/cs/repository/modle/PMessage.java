package com.velvibex.cs.repository.modle;

import com.google.gson.annotations.SerializedName;

/**
 * A chat message of a problem: text, or a picture given by its URL.
 */
public class PMessage {
    /**
     * Type of a picture message (1: text).
     */
    public static final int TYPE_IMG = 2;

    @SerializedName("msg_id")
    private long msgId;
    @SerializedName("type")
    private int type;
    /**
     * The text, or the picture's URL.
     */
    @SerializedName("content")
    private String content;
    @SerializedName("is_staff")
    private int isStaff;

    public long getMsgId() {
        return msgId;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public boolean isStaff() {
        return isStaff == 1;
    }
}
