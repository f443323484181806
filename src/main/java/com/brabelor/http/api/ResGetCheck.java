/*
 * Reads a nested DATA object and exposes two of its strings through getters.
 */
package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

public class ResGetCheck extends BaseResult {
    @SerializedName("DATA")
    private ResultData data;

    /**
     * Call these only when DATA was present. Otherwise data stays null and they throw
     * NullPointerException.
     */
    public String getPubIdx() {
        return data.pubIdx;
    }

    public String getUid() {
        return data.uid;
    }

    private class ResultData {
        @SerializedName("pub_idx")
        String pubIdx;
        @SerializedName("partner_id")
        String partnerId;
        @SerializedName("uid_num")
        String uid;
    }
}
