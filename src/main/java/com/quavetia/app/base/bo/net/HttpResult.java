/*
 * Holds one reply as code, msg and data. data() builds a success reply with code 0 and the given
 * payload, while code() sets only the code and leaves msg and data null.
 */
package com.quavetia.app.base.bo.net;

/**
 * Reply wrapper of the backend and of the peer phones: JSON {"code":int,"msg":string,"data":T};
 * code 0 means success.
 */
public class HttpResult<T> {
    private int code;
    private String msg;
    private T data;

    /**
     * The fields keep their defaults here, so code is 0 and a reply built this way reads as
     * success until code is set.
     */
    public HttpResult() {
    }

    public static <T> HttpResult<T> data(T data) {
        HttpResult<T> result = new HttpResult<>();
        result.code = 0;
        result.data = data;
        return result;
    }

    public static <T> HttpResult<T> code(int code) {
        HttpResult<T> result = new HttpResult<>();
        result.code = code;
        return result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
