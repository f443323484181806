package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

/**
 * Response that adds one POINT integer to the BaseResult status.
 */
public class ResGetPoint extends BaseResult {
    @SerializedName("POINT")
    private int mPoint;

    public int getPoint() {
        return mPoint;
    }
}
