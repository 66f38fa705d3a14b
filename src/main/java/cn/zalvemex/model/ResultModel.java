package cn.zalvemex.model;

/**
 * Envelope of every reply: errcode ("0" = success), errmsg and the payload in data.
 */
public class ResultModel<T> {

    private String errcode;
    private String errmsg;
    private T data;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public T getData() {
        return data;
    }
}
