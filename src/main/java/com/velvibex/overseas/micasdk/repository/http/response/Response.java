package com.velvibex.overseas.micasdk.repository.http.response;

/**
 * Every server reply: {"code", "msg", "data"}; code 0 is success.
 */
public class Response<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
