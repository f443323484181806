package com.valtedex.ppt2_specialsoilder.api;

/**
 * onError receives a string resource id from the shown callers, never a server error code.
 */
public interface ApiCallback {

    /**
     * 成功
     *
     * @param result 获得的结果
     */
    void onResult(Object result);

    /**
     * 失败
     *
     * @param result 错误码
     */
    void onError(Object result);

}
