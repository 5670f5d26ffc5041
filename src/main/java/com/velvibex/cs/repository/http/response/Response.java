package com.velvibex.cs.repository.http.response;

/**
 * Every customer-service reply: {"code", "msg", "data"}; code 0 is success.
 */
public class Response<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
