/*
 * Status block that every Res class in this package extends, read from the capitalized Result,
 * ResultCode, ResultMsg and ResultOpen keys. The fields are set only by Gson and stay false, 0 or
 * null when a key is missing.
 */
package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

public class BaseResult {
    @SerializedName("Result")
    private boolean result;

    @SerializedName("ResultCode")
    private int resultCode;

    @SerializedName("ResultMsg")
    private String resultMesg;

    @SerializedName("ResultOpen")
    private int resultOpen;

    public boolean getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMesg() {
        return resultMesg;
    }

    public int getResultOpen() {
        return resultOpen;
    }


}
