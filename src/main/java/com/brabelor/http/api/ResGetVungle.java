package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

/**
 * Response adding point_no and ad_no integers to the BaseResult status. Both read 0 when their
 * keys are missing.
 */
public class ResGetVungle extends BaseResult {
    @SerializedName("point_no")
    private int mPointNo;

    @SerializedName("ad_no")
    private int mAdNo;

    public int getPointNo() {
        return mPointNo;
    }

    public int getAdNo() {
        return mAdNo;
    }
}
