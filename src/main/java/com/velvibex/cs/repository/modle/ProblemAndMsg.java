package com.velvibex.cs.repository.modle;

/**
 * One entry of the chat list: a message, or the problem itself, which has msgId -100 so that it
 * sorts above every message.
 */
public class ProblemAndMsg {
    private static final long PROBLEM_MSG_ID = -100L;

    private final long msgId;
    private PMessage pMessage;
    private ProblemInfo problemInfo;

    public ProblemAndMsg(PMessage pMessage) {
        this.pMessage = pMessage;
        msgId = pMessage.getMsgId();
    }

    public ProblemAndMsg(ProblemInfo problemInfo) {
        this.problemInfo = problemInfo;
        msgId = PROBLEM_MSG_ID;
    }

    public long getMsgId() {
        return msgId;
    }

    /**
     * Null for the problem entry.
     */
    public PMessage getPMessage() {
        return pMessage;
    }

    /**
     * Null for a message entry.
     */
    public ProblemInfo getProblemInfo() {
        return problemInfo;
    }
}
