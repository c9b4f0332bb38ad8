/*
 * A live server answer: its result code as text, the error message and the parsed data.
 */
package com.kwai.opensdk.livecommon.http;

public class HttpResponse<T> {

    private String code;
    private String errorMsg;
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
