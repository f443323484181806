package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

/**
 * Response with one POINT integer, the same shape as ResGetPoint.
 */
public class ResSetPoint extends BaseResult {
    @SerializedName("POINT")
    private int mPoint;

    public int getPoint() {
        return mPoint;
    }
}
